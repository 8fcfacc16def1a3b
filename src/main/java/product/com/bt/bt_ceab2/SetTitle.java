/*
 * Holds the header values for a result page and computes the nine item scores once, in the
 * constructor. The date in now is taken at construction and formatted with %tF as year-month-day.
 * The arrays are stored and returned as the same objects.
 */
package product.com.bt.bt_ceab2;

import java.util.GregorianCalendar;

class SetTitle {
    private String mode = null;
    private final String now;
    private String time = null;
    private boolean[] checkList = new boolean[6];
    private CompareData[] compareData = null;
    private int[] reference = new int[9];
    private final float[] score = new float[9];


    public SetTitle(String mode, String time, boolean[] checkList, CompareData[] compareData, int[] reference){
        this.mode = mode;
        this.now = String.format("%tF", new GregorianCalendar());
        this.time = time;
        this.checkList = checkList;
        this.compareData = compareData;
        this.reference = reference;

        setScore();
    }


    public String getMode(){
        return mode;
    }


    public String getNow(){
        return now;
    }


    public String getTime(){
        return time;
    }


    public int[] getReference(){
        return reference;
    }

    public float[] getScore(){
        return score;
    }


    // The first three items are scored by measured accuracy, the rest by the checklist
    private void setScore(){
        for(int i = 0; i < 3; i++){
            // The float cast keeps the fraction: 15 points at accuracy 85 gives 12.75.
            score[i] = (float) reference[i] * compareData[i].Accuracy() / 100;
        }

        for(int i = 3; i < 9; i++){
            // Item 3 reads checkList[0]; a checked item earns its full reference points and an
            // unchecked one earns zero.
            score[i] = checkList[i - 3] ? reference[i] : 0.0f;
        }
    }


    public float getTotalScore(){
        float result = 0.0f;

        for(float n : score){
            result += n;
        }

        return result;
    }
}
