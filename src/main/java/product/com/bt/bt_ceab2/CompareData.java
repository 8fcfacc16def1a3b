/*
 * Scores one answer against its reference value: the constructor parses the answer text once and
 * derives the absolute error and a 0 to 100 accuracy, and the getters return either the raw
 * numbers or display strings.
 */
package product.com.bt.bt_ceab2;

/**
 * 正解データと回答データ
 */

class CompareData {
        private final int reference;  // 正解
        private final int input;      // 回答
        private final int error;
        private final int accuracy;

        public int Reference(){ return reference; }
        public String getReference(){ return String.valueOf(reference); }
        public int Input(){ return input; }
        public String getInput() {
            if(input == 0){
                return "---";
            }else {
                return String.valueOf(input);
            }
        }
        public int Error(){ return error; }
        public String getError(){
            if(input == 0){
                return "---";
            }else {
                return String.valueOf(error);
            }
        }
        public int Accuracy(){ return accuracy;}
        public String getAccuracy(){
            if(input == 0){
                return "---";
            }else {
                return String.valueOf(accuracy);
            }
        }

    public CompareData(int reference, String input){
            this.reference = reference;
            // An empty answer is stored as 0, which the string getters show as "---"; a typed
            // answer of 0 is shown the same way.
            if(input.isEmpty()){
                this.input = 0;
                this.error = 0;
                this.accuracy = 0;

            }else{
                this.input = Integer.parseInt(input);
                this.error = Math.abs(this.reference - this.input);
                // Accuracy is 100 minus the error, floored at 0: reference 120 with answer 135
                // gives error 15 and accuracy 85, while an error of 130 gives 0.
                if(error > 100){
                    this.accuracy = 0;
                }else{
                    this.accuracy = 100 - this.error;
                }
            }

        }
}
