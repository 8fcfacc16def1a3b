/*
 * Shows one session's evaluation result in two overlaid viewers, switched by touching the left or
 * right half of a tab bar, and lets the user save both viewers as PNG images or open an image
 * viewer. onStart reads reference scores by mode, compares the global App.dataSet with the parcel
 * passed in the intent, and gives the same flags, comparison data and references to both viewers.
 * Saving runs in stages: a name dialog returns a name, save captures each viewer's drawing cache,
 * creates a dated folder and writes one PNG per viewer. If that folder already exists, a question
 * dialog decides whether to overwrite. After the last file is written, the media scanner connects,
 * scans each entry of path, and disconnects after the final callback; fileName, subDirectory,
 * resultBitmaps and path carry state between these stages.
 */
package product.com.bt.bt_ceab2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EvaluationResult extends Activity {
    // 결과 출력 화면 class definition
    private static final int REQUEST_FILENAME = 1;
    private static final int REQ_CODE_PICK_PICTURE = 2;
    private static final int REQUEST_DIALOG_MSG = 3;

    /**
     * Public and static, so it holds whatever the latest onCreate stored; onCreate replaces the
     * whole array rather than filling the default one.
     */
    public static String[] graph_legend_title = new String[4];
    public static String[] graph_legend_unit = new String[3];

    private ResultViewer1 resultViewer1 = null;
    private ResultViewer2 resultViewer2 = null;

    private RelativeLayout relativeMenu = null;
    private String fileName;
    /**
     * Both tab titles serve as file-name suffixes, and this array's length of two sets how many
     * bitmaps, files and scan paths each save produces.
     */
    private final String[] folderName = new String[2];
    private MediaScannerConnection mediaScannerConnection = null;
    /**
     * Holds the absolute paths of the written PNGs, one per folderName entry, for the media
     * scanner to scan once it connects.
     */
    private final String[] path = new String[2];
    /**
     * Counts onScanCompleted callbacks for the current batch so the connection can be closed after
     * the last one.
     */
    private int scanned;
    /**
     * The back button returns RESULT_OK with startEnable true. The save button starts the name
     * dialog, and the previous-result button opens any app that views images.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnResultBack:
                    // 결과화면 Back 버튼: 시작 버튼 활성화 시킴
                    Intent intent = new Intent();
                    intent.putExtra("startEnable", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case R.id.btnResultSave:
                    intent = new Intent(EvaluationResult.this, DialogFileName.class);
                    startActivityForResult(intent, REQUEST_FILENAME);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    break;
                case R.id.btnPreviousResult:
                    Intent viewIntent = new Intent();
                    viewIntent.setAction(Intent.ACTION_VIEW);
                    viewIntent.setType("image/*");
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(viewIntent, REQ_CODE_PICK_PICTURE);
                    break;
            }
        }
    };
    /**
     * Order: cuff, switch, auscultatory gap match, pressurized, decompression, time limit.
     */
    private final boolean[] checkList = new boolean[6];
    /**
     * Order: systolic, diastolic, pulse, each pairing the reference value with the measured one.
     */
    private final CompareData[] compareData = new CompareData[3];
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.KOREA);
    /**
     * Nine reference scores, reloaded from shared preferences on every onStart.
     */
    private final int[] reference = new int[9];
    private Bitmap[] resultBitmaps = null;
    private File subDirectory = null;
    /**
     * Captured once per activity, so the date prefix from "%tF_" (ISO year-month-day plus an
     * underscore) matches between save and a later overwrite.
     */
    private final Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.hideStatusBar(getWindow());
        setContentView(R.layout.layout_evaluation_result);

        resultViewer1 = (ResultViewer1) findViewById(R.id.resultViewer1);
        resultViewer2 = (ResultViewer2) findViewById(R.id.resultViewer2);
        relativeMenu = (RelativeLayout) findViewById(R.id.relativeMenu);
        // Touches in the left half show viewer 1 and touches in the right half show viewer 2. For
        // a width of 800, x = 300 falls inside 0..400 and selects viewer 1. Returning false leaves
        // the event unconsumed.
        relativeMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RectF rectF = new RectF(0, 0, v.getWidth() / 2, v.getHeight());
                if (rectF.contains(event.getX(), event.getY())) {
                    resultViewer1.setVisibility(View.VISIBLE);
                    resultViewer2.setVisibility(View.INVISIBLE);
                    v.setBackgroundResource(R.drawable.tab_menu_left);
                } else {
                    resultViewer1.setVisibility(View.INVISIBLE);
                    resultViewer2.setVisibility(View.VISIBLE);
                    v.setBackgroundResource(R.drawable.tab_menu_right);
                }
                return false;
            }
        });
        Button btnSave = (Button) findViewById(R.id.btnResultSave);
        Button btnLoad = (Button) findViewById(R.id.btnPreviousResult);
        Button btnBack = (Button) findViewById(R.id.btnResultBack);
        btnSave.setOnClickListener(onClickListener);
        btnLoad.setOnClickListener(onClickListener);
        btnBack.setOnClickListener(onClickListener);

        folderName[0] = getResources().getString(R.string.tab_title_3);
        folderName[1] = getResources().getString(R.string.tab_title_4);

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        graph_legend_title = new String[]{
                getResources().getText(R.string.bar_graph_title_1).toString(),
                getResources().getText(R.string.bar_graph_title_2).toString(),
                getResources().getText(R.string.bar_graph_title_3).toString(),
                getResources().getText(R.string.bar_graph_title_4).toString()
        };
        graph_legend_unit = new String[]{
                getResources().getText(R.string.unit_volume).toString(),
                getResources().getText(R.string.unit_volume).toString(),
                getResources().getText(R.string.unit_pulse).toString()
        };

        // The connection is only opened from saveFile after the last image is written, so these
        // callbacks run once per save.
        mediaScannerConnection = new MediaScannerConnection(getBaseContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                // Reset before scanning so the callbacks count from zero for this batch.
                scanned = 0;
                for (String aPath : path) {
                    mediaScannerConnection.scanFile(aPath, null);
                }
                new CustomToast(EvaluationResult.this).show(getResources().getString(R.string.alarm_msg12), 22f, new int[]{0, 0}, Toast.LENGTH_SHORT);
                // The drawing caches enabled in save are released here, after the files have been
                // written from them.
                resultViewer1.setDrawingCacheEnabled(false);
                resultViewer2.setDrawingCacheEnabled(false);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Called off the main thread, once for each path; the last one ends the scan.
                if (++scanned < EvaluationResult.this.path.length) return;
                // With two paths, the second callback reaches this point and closes the
                // connection.
                mediaScannerConnection.disconnect();
                // The callback is not on the main thread, so the toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EvaluationResult.this, "MediaScanner is completed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        /*
         * 모드별 기준 점수를 SharedPreferences에서 읽어오는 부분 코드
		 */
        if (App.dataSet.refData.mode == 1) {
            for (int i = 0; i < reference.length; i++) {
                reference[i] = getSharedPreferences(App.FILE_SCORE, Context.MODE_PRIVATE).
                        getInt(String.format("%s%d", App.CONTENT_SCORE_1, (i + 1)), App.DEFAULT_SCORE_1[i]);
            }
        } else {
            for (int i = 0; i < reference.length; i++) {
                reference[i] = getSharedPreferences(App.FILE_SCORE, Context.MODE_PRIVATE).
                        getInt(String.format("%s%d", App.CONTENT_SCORE_2_3, (i + 1)), App.DEFAULT_SCORE_2_3[i]);
            }
        }

        Bundle bundle = getIntent().getExtras();
        // The parcel carries the measured systolic, diastolic, pulse and auscultatory gap values.
        parcelClass data = bundle.getParcelable(App.RESULT_DATA);

        String[] mode_string = new String[]{
                getResources().getString(R.string.mode_1),
                getResources().getString(R.string.mode_2),
                getResources().getString(R.string.mode_3)
        };
        // Mode is 1-based: mode 1 picks mode_string[0]. Any mode outside 1..3 throws
        // ArrayIndexOutOfBoundsException.
        String modeStr = mode_string[(App.dataSet.refData.mode - 1)];

        final String timeStr = App.dataSet.timeInfo.getTime();

        /*
         * 각 항목별 비교 결과 배열에 저장 과정
		 */
        checkList[0] = App.dataSet.cuffState == 1;
        checkList[1] = App.dataSet.switchState == 1;
        // A null parcel is treated as a measured gap of 0 for this comparison.
        checkList[2] = App.dataSet.refData.auscultatoryGap == (data != null ? data.auscultatoryGap : 0);

        // Stays 0 in mode 1. Otherwise: 1 means no gap in either, 2 means reference gap only, 3
        // means measured gap only, and 4 means both. For example, a reference gap of 0 with a
        // measured gap of 5 gives 3.
        int gapMode = 0;
        if (App.dataSet.refData.mode != 1) {
            if (App.dataSet.refData.auscultatoryGap == 0) {
                gapMode = (data.auscultatoryGap == 0) ? 1 : 3;
            } else {
                gapMode = (data.auscultatoryGap == 0) ? 2 : 4;
            }
        }

        checkList[3] = App.dataSet.pressurizedState == 1;
        checkList[4] = App.dataSet.decompressionState == 1;

        // The time limit is in minutes and is compared with getSecond(). A limit of 2 gives 120,
        // so 120 still passes and 121 fails.
        checkList[5] = ((App.dataSet.refData.timeLimit * 60) >= App.dataSet.timeInfo.getSecond());

        compareData[0] = new CompareData(App.dataSet.refData.systolic, data.systolic);
        compareData[1] = new CompareData(App.dataSet.refData.diastolic, data.diastolic);
        compareData[2] = new CompareData(App.dataSet.refData.pulse, data.pulse);

        // Only viewer 1 receives gapMode, and both viewers share the same arrays.
        resultViewer1.setData(modeStr, timeStr, checkList, gapMode, compareData, reference);
        resultViewer2.setData(modeStr, timeStr, checkList, compareData, reference);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_FILENAME:
                // The name dialog returns the name under App.FILE_NAME. A cancel shows the
                // not-saved toast and writes nothing.
                if (resultCode == Activity.RESULT_OK) {
                    fileName = data.getStringExtra(App.FILE_NAME);

                    save(fileName);
                } else {
                    new CustomToast(this).show(getResources().getString(R.string.alarm_msg9), 22f, new int[]{0, 0}, Toast.LENGTH_SHORT);
                }
                break;
            case REQUEST_DIALOG_MSG:
                // App.YES means the user agreed to overwrite. Old files are cleared and the
                // bitmaps captured in save() are written again under the same names.
                if (resultCode == App.YES) {
                    // Clears every file in the dated folder, including files in nested folders,
                    // before rewriting with the same names.
                    deleteFiles(subDirectory);

                    // Uses the fileName field stored before the question dialog, so the names
                    // equal those save would have written.
                    String head = String.format("%tF_", calendar) + fileName;
                    for (int i = 0; i < folderName.length; i++) {
                        File saveFile = new File(subDirectory, head + "_" + folderName[i] + ".png");
                        path[i] = saveFile.toString();
                        saveFile(saveFile, resultBitmaps[i], i);
                    }
                } else {
                    // On refusal, a placeholder name is drawn on both viewers and no file is
                    // written.
                    fileName = "______";
                    setFileName(fileName);

                    new CustomToast(this).show(getResources().getString(R.string.alarm_msg9), 22f, new int[]{0, 0}, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /*--------------------------------------------------------------------------------
     * 결과를 이미지 파일로 저장하는 과정을 수행하는 함수
     ---------------------------------------------------------------------------------*/
    private void save(String name) {
        try {
            // An empty name writes nothing and only shows the not-saved toast.
            if (name.length() != 0) {
                // The name is set on both viewers before their drawing caches are read, and the
                // tab is reset to the first view.
                setFileName(name);

                resultViewer1.setDrawingCacheEnabled(true);
                resultViewer2.setDrawingCacheEnabled(true);
                // Index 0 holds viewer 1 and index 1 holds viewer 2. These are kept in a field so
                // the overwrite path in onActivityResult can write them later.
                resultBitmaps = new Bitmap[folderName.length];
                resultBitmaps[0] = resultViewer1.getDrawingCache();
                resultBitmaps[1] = resultViewer2.getDrawingCache();

                // makeDirectory returns true only when the dated subfolder was missing. False
                // means it already existed, so the user is asked whether to overwrite.
                if (makeDirectory(name)) {
                    String head = String.format("%tF_", calendar) + name;
                    for (int i = 0; i < folderName.length; i++) {
                        File saveFile = new File(subDirectory, head + "_" + folderName[i] + ".png");
                        path[i] = saveFile.toString();
                        saveFile(saveFile, resultBitmaps[i], i);
                    }
                } else {
                    Intent intent = new Intent(this, DialogQuestion.class);
                    intent.putExtra(App.MESSAGE, getResources().getString(R.string.alarm_msg8));
                    startActivityForResult(intent, REQUEST_DIALOG_MSG);
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
            } else {
                new CustomToast(this).show(getResources().getString(R.string.alarm_msg9), 22f, new int[]{0, 0}, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /*--------------------------------------------------------------------------------
     * 그래프 Title 및 tab menu 그림 정리 과정을 수행하는 함수
     ---------------------------------------------------------------------------------*/
    private void setFileName(String name) {
        // Each viewer is made visible while its title is updated and redrawn, then the display
        // returns to the first tab.
        resultViewer1.setVisibility(View.VISIBLE);
        resultViewer1.setFileName(name);
        resultViewer1.invalidate();
        resultViewer2.setVisibility(View.VISIBLE);
        resultViewer2.setFileName(name);
        resultViewer2.invalidate();

        resultViewer1.setVisibility(View.VISIBLE);
        resultViewer2.setVisibility(View.INVISIBLE);
        relativeMenu.setBackgroundResource(R.drawable.tab_menu_left);
    }

    /**
     * Creates the results root under external storage if needed, then the "<date>_<name>"
     * subfolder. Creation counts as true whenever the subfolder was missing beforehand, whatever
     * mkdirs returns.
     */
    private boolean makeDirectory(String name) {
        boolean created = false;
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + App.RESULT_FILE_NAME;

        File directory = new File(sdPath);
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }

        subDirectory = new File(directory, String.format("%tF_", calendar) + name);
        if (!subDirectory.isDirectory()) {
            subDirectory.mkdirs();
            created = true;
        }

        return created;
    }

    /**
     * Recurses into subfolders but deletes only files, so the folders themselves remain. A missing
     * or unlistable folder is left untouched.
     */
    private static void deleteFiles(File srcDir) {

        if (srcDir.exists()) {
            File[] fileList = srcDir.listFiles();

            if (fileList == null)
                return;

            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    deleteFiles(fileList[i]);
                } else {
                    fileList[i].delete();
                }
            }
        }
    }

    /**
     * The stream is opened before the null check, so a null bitmap still leaves an empty file. PNG
     * is lossless, so the quality value 100 has no effect. Try-with-resources closes the stream
     * even on failure.
     */
    private void saveFile(File saveFile, Bitmap bitmap, int i) {
        try (FileOutputStream fos = new FileOutputStream(saveFile)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();

                // Only the last index, 1, triggers the saved toast and the scan, so scanning
                // starts once both files exist.
                if (i == (folderName.length - 1)) {
                    new CustomToast(this).show(getResources().getString(R.string.alarm_msg10), 22f, new int[]{0, 0}, Toast.LENGTH_SHORT);
                    // Connecting leads to onMediaScannerConnected, which scans every entry of
                    // path. An existing connection is not reopened.
                    if (!mediaScannerConnection.isConnected()) {
                        mediaScannerConnection.connect();
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back 버튼을 누르면 화면 종료
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
