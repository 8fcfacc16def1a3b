/*
 * Accumulates pressure samples pushed one at a time through update. From them it derives the peak
 * of each pressurization cycle, the fastest pressure drops during deflation, mode phases, and the
 * times of two checklist events, and it plays alarm sounds through a shared SoundPool. Each update
 * appends a sample, then getMaxPressure and getMaxVelocity read it together with flags and running
 * maxima kept between calls, so samples must arrive in time order. Thresholds come from refData,
 * and clear resets everything measured so that a new run starts from empty lists.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;

class DataSet {
    //*************************************************************************************************************************
    private SoundPool soundPool = null;
    /**
     * Latch that lets the pressurized alarm play once per excursion above the limit.
     */
    private boolean alarmPressurizedOn = false;
    private boolean alarmOn = false;
    private int alarmPressurized;
    private int alarmDecompression;

    public RefData refData = null;
    public TimeInfo timeInfo = null;

    private String[] checkListTitle = null;

    /**
     * Each entry starts as its title and is replaced by timeInfo.EventLogs text when the matching
     * state reads 1. checkListTime holds the second taken from timeInfo, with -1 meaning not
     * logged.
     */
    public final String[] checkListName = new String[2];
    public final int[] checkListTime = new int[2];

    public int cuffState;
    public int switchState;
    /**
     * -1 before any peak is judged, 1 while every judged peak was in range, and 0 once any peak
     * was out of range; 0 stays until clear.
     */
    public int pressurizedState;
    /**
     * Same three-state rule as pressurizedState, applied to velocity peaks.
     */
    public int decompressionState;

    public ArrayList<Integer> pressures = null;
    public ArrayList<MaxPressure> maxPressure = null;
    /**
     * True while a positive-pressure cycle is being tracked; pressure_x and pressure_value hold
     * the index and value of its highest sample.
     */
    private boolean isMaxPressure;
    private int pressure_x;
    private int pressure_value;

    public ArrayList<Mode> modeList = null;
    /**
     * Phase used by selectMode: 0 until a recorded peak reaches the diastolic value, and 1
     * afterwards.
     */
    private int selectedMode = 0;

    public ArrayList<MaxVelocity> maxVelocity = null;
    /**
     * Armed when a sample exceeds systolic; velocity_x, velocity_y and velocity_value hold the
     * index, the pressure and the size of the fastest drop since then.
     */
    private boolean isMaxVelocity;
    public int velocity;
    private int velocity_x;
    private int velocity_y;
    private int velocity_value;

    /**
     * 0 after clear. It becomes 1 in mode 3 when pressure is positive before any peak is recorded,
     * which suppresses velocity peaks and their alarm, and 2 when selectMode moves to phase 1.
     */
    private int no_measure;

    //*************************************************************************************************************************
    public DataSet(Context context, TimeInfo timeInfo, boolean alarmOn) {
        refData = new RefData();
        initAlarm(context, alarmOn);
        this.timeInfo = timeInfo;
        checkListTitle = new String[2];
        checkListTitle[0] = context.getResources().getText(R.string.chk_list4).toString();
        checkListTitle[1] = context.getResources().getText(R.string.chk_list5).toString();

        pressures = new ArrayList<>();
        maxPressure = new ArrayList<>();
        modeList = new ArrayList<>();
        maxVelocity = new ArrayList<>();
        // clear needs the lists and checkListTitle created above, so it runs last.
        clear();
    }

    //*************************************************************************************************************************
    public void setAlarm(boolean isAlarmOn) {
        alarmOn = isAlarmOn;
    }

    //*************************************************************************************************************************
    public void pauseAlarm() {
        soundPool.autoPause();
    }

    //*************************************************************************************************************************
    private void initAlarm(Context context, boolean isAlarmOn) {
        // SoundPool.Builder exists from API 21, and older devices use the constructor with the
        // music stream; both allow up to 10 simultaneous streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .build();
        }
        else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        // load returns the sound ids that are later passed to play; decoding happens in the
        // background.
        alarmPressurized = soundPool.load(context, R.raw.alarm_pressurized, 1);
        alarmDecompression = soundPool.load(context, R.raw.alarm_velocity, 1);
        alarmOn = isAlarmOn;
    }

    //*************************************************************************************************************************
    public void clear() {
        cuffState = 0;
        switchState = 0;
        pressurizedState = -1;
        decompressionState = -1;

        pressures.clear();
        maxPressure.clear();
        isMaxPressure = false;
        pressure_x = 0;
        pressure_value = 0;

        modeList.clear();
        selectedMode = 0;

        maxVelocity.clear();
        isMaxVelocity = false;
        velocity = 0;
        velocity_x = 0;
        velocity_y = 0;
        velocity_value = 0;

        no_measure = 0;

        for (int i = 0; i < checkListName.length; i++) {
            // Restores the plain titles so that both checklist events can be logged again.
            checkListName[i] = checkListTitle[i];
            checkListTime[i] = -1;
        }
    }

    //*************************************************************************************************************************
    public void update(int cuffState, int switchState, int highBits, int lowBits) {
        this.cuffState = cuffState;
        // The entry is rewritten only while its text ends with the title. A sample with cuffState
        // 1 then replaces it with the EventLogs text and stores the current second.
        if (checkListName[0].endsWith(checkListTitle[0])) {
            if (this.cuffState == 1) {
                checkListName[0] = timeInfo.EventLogs(checkListTitle[0]);
                checkListTime[0] = timeInfo.getSecond();
            }
        }

        this.switchState = switchState;
        if (checkListName[1].endsWith(checkListTitle[1])) {
            if (this.switchState == 1) {
                checkListName[1] = timeInfo.EventLogs(checkListTitle[1]);
                checkListTime[1] = timeInfo.getSecond();
            }
        }

        // Each sample arrives as two parts combined in decimal: highBits 1 and lowBits 25 give
        // 125.
        pressures.add(highBits * 100 + lowBits);
        int idx = pressures.size() - 1;
        int pressure = pressures.get(idx);

        getMaxPressure(idx, pressure);

        // Both peak trackers run on every sample, and getMaxVelocity also reads the previous
        // sample.
        getMaxVelocity(idx, pressure);
    }

    //*************************************************************************************************************************
    private void getMaxPressure(int idx, int pressure) {
        try {
            if (pressure > 0) {
                if (isMaxPressure == false) {
                    isMaxPressure = true;
                    pressure_x = 0;
                    pressure_value = 0;
                }
                // The comparison uses <=, so a later sample of equal value moves pressure_x to the
                // newer index.
                if (pressure_value <= pressure) {
                    pressure_x = idx;
                    pressure_value = pressure;
                }
                warningPressurized(pressure);
                // In mode 3, positive pressure before the first recorded peak sets no_measure to
                // 1.
                if (refData.mode == 3 && maxPressure.size() == 0) {
                    no_measure = 1;
                }
            }
            else {
                // A sample of 0 or below ends the cycle, and its peak is stored only if it is
                // above App.MIN_PRESSURE.
                if (isMaxPressure == true && pressure_value > App.MIN_PRESSURE) {
                    maxPressure.add(new MaxPressure(pressure_x, pressure_value));
                    if (refData.mode == 3) {
                        selectMode();
                    }
                    // The peak must lie in (systolic, systolic + pressurized]. With systolic 120
                    // and pressurized 30, a peak of 140 sets the state to 1 unless it is already
                    // 0, while 115 or 160 sets 0 for good.
                    if (pressure_value > refData.systolic && pressure_value <= refData.systolic + refData.pressurized) {
                        if (pressurizedState != 0) {
                            pressurizedState = 1;
                        }
                    }
                    else {
                        pressurizedState = 0;
                    }
                    pressure_value = 0;
                    isMaxPressure = false;
                }
            }
        } catch (Exception ex) {}
    }

    //*************************************************************************************************************************
    private void selectMode() {
        // Every peak is logged with the phase it was recorded in. The first peak that reaches
        // diastolic is still logged as phase 0 and then switches the phase to 1.
        if (selectedMode == 0) {
            modeList.add(new Mode(selectedMode, pressure_x, pressure_value)); // first
            if (pressure_value >= refData.diastolic) {
                selectedMode = 1;

                no_measure = 2;
            }
        }
        else if (selectedMode == 1) {
            modeList.add(new Mode(selectedMode, pressure_x, pressure_value));
        }
    }

    //*************************************************************************************************************************
    private void warningPressurized(int pressure) {
        // Plays when pressure goes above systolic + pressurized, with loop 2 giving three plays.
        // The latch is released only when pressure returns to that limit or below, so staying
        // above it does not retrigger the sound.
        if (alarmOn && alarmPressurizedOn == false && pressure > refData.systolic + refData.pressurized) {
            alarmPressurizedOn = true;
            soundPool.play(alarmPressurized, 1, 1, 0, 2, 0);
        }
        else {
            if (pressure <= refData.systolic + refData.pressurized) {
                alarmPressurizedOn = false;
            }
        }
    }

    //*************************************************************************************************************************
    private void getMaxVelocity(int idx, int pressure) {
        try {
            // Velocity is the drop from the previous sample, doubled, and rises count as 0: 130
            // then 125 gives 10. On the first sample there is no previous one, so the lookup
            // throws and the catch skips the rest of this call.
            velocity = pressures.get(pressures.size() - 2) - pressures.get(pressures.size() - 1);
            velocity = velocity * 2;
            if (velocity < 0) {
                velocity = 0;
            }
            //-----------------------------------------------------------------------------------------------------------------------------
            if (pressure > refData.systolic) {
                isMaxVelocity = true;
                velocity_x = 0;
                velocity_y = 0;
                velocity_value = 0;
            }
            else {
                if (pressure < refData.diastolic) {
                    // Below diastolic the descent ends. Outside mode 1, its fastest drop is stored
                    // unless no_measure is 1 or no drop index was set, and tracking then stops
                    // until pressure exceeds systolic again.
                    if (isMaxVelocity && refData.mode != 1) {
                        if (no_measure != 1 && velocity_x != 0) {
                            maxVelocity.add(new MaxVelocity(velocity_x, velocity_y, velocity_value));
                            // The drop must lie between App.MIN_VELOCITY and App.MAX_VELOCITY
                            // inclusive, with the same sticky 0 as pressurizedState.
                            if (velocity_value >= App.MIN_VELOCITY && velocity_value <= App.MAX_VELOCITY) {
                                if (decompressionState != 0) {
                                    decompressionState = 1;
                                }
                            }
                            else {
                                decompressionState = 0;
                            }
                        }
                        isMaxVelocity = false;
                        velocity_x = 0;
                        velocity_y = 0;
                        velocity_value = 0;
                    }
                }
                else {
                    // Between diastolic and systolic inclusive the largest drop is tracked, and
                    // velocity_y is taken from the sample at that index.
                    if (velocity_value <= velocity) {
                        velocity_x = idx;
                        velocity_value = velocity;
                        velocity_y = pressures.get(velocity_x);
                    }
                    warningVelocity();
                }
            }
        } catch (Exception ex) {}
    }

    //*************************************************************************************************************************
    private void warningVelocity() {
        // There is no latch here: each qualifying sample whose drop is above App.MAX_VELOCITY
        // plays the sound once.
        if (isMaxVelocity && refData.mode != 1) {
            if (no_measure != 1) {
                if (alarmOn && velocity > App.MAX_VELOCITY) {
                    soundPool.play(alarmDecompression, 1, 1, 0, 0, 0);
                }
            }
        }
    }
}
