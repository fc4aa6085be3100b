/*
 * Rebuilds AdItem objects from every value in the "spotad_turn" preferences. It keeps only items
 * whose file AppUtils reports as downloaded and stops after four.
 */
package com.ds.spotad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class AdLoader {
    static ArrayList loadAds(Context context) {
        SharedPreferences sp = context.getSharedPreferences("spotad_turn", Context.MODE_PRIVATE);
        Map allValue=sp.getAll();
        ArrayList adsData = new ArrayList();
        // The map from getAll has no specified order, so which four items are chosen is not fixed.
        Iterator iter=allValue.keySet().iterator();
        while(iter.hasNext()){
              String key=String.valueOf(iter.next());
              String value = String.valueOf(allValue.get(key));
              AdItem data = new AdItem(value);
              if ( AppUtils.isSpotDownloaded(context, data.getFileUrl())) {
                    adsData.add(data);
              }
             // 最多取 4 条
             if(adsData.size()== 4) break;
        }
        
        return adsData;
    }
}
