/*
 * Maps the seek bar's positions 0 to 6 to durations in milliseconds, from five minutes up to three
 * hours, filling its shared static map lazily the first time either accessor finds it empty.
 */
package it.wind.windtalk.UI.Activity.Seguimi;

import java.util.HashMap;

public class ProgressDurationFactory {

    /**
     * Each product is computed in int arithmetic before boxing; the largest, three hours, is
     * 10,800,000 ms, well within int range.
     */
    private static final Long MIN_5 = Long.valueOf(5 * 60 * 1000);
    private static final Long MIN_15 = Long.valueOf(15 * 60 * 1000);
    private static final Long MIN_30 = Long.valueOf(30 * 60 * 1000);
    private static final Long MIN_45 = Long.valueOf(45 * 60 * 1000);
    private static final Long HOUR_1 = Long.valueOf(60 * 60 * 1000);
    private static final Long HOUR_2 = Long.valueOf(2 * 60 * 60 * 1000);
    private static final Long HOUR_3 = Long.valueOf(3 * 60 * 60 * 1000);

    /**
     * The accessor returns this same instance, so any change made through it is also seen by
     * getDurationValue.
     */
    private static HashMap<Integer,Long> durationHashMap = new HashMap<>();

    private static void initizialize(){
        durationHashMap.put(0,MIN_5);
        durationHashMap.put(1,MIN_15);
        durationHashMap.put(2,MIN_30);
        durationHashMap.put(3,MIN_45);
        durationHashMap.put(4,HOUR_1);
        durationHashMap.put(5,HOUR_2);
        durationHashMap.put(6,HOUR_3);
    }

    public static HashMap<Integer, Long> getDurationHashMap(){
        if(durationHashMap.isEmpty()) {
            initizialize();
        }
        return durationHashMap;
    }

    public static Long getDurationValue(Integer key){
        if(durationHashMap.isEmpty()) {
            initizialize();
        }
        // Keys outside 0 to 6 have no entry and yield null.
        return durationHashMap.get(key);
    }

}
