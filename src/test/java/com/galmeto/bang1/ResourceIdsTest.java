package com.galmeto.bang1;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The hand-written R classes keep their numeric ids; the packaged resource table must give each id the same name.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    private static final String[] HAND_WRITTEN = {"com.galmeto.kkcommon.R", "com.galmeto.kkpush.R",
            "com.galmeto.kkfillmoney.R", "com.galmeto.bangim.R", "com.galmeto.game.room.R",
            "com.galmeto.meshow.push.R", "com.galmeto.nativegame.R"};

    @Test
    public void handWrittenIdsNameTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String r : HAND_WRITTEN) {
            for (String type : new String[] {"string", "layout", "drawable", "color", "id", "anim"}) {
                Class<?> holder;
                try {
                    holder = Class.forName(r + "$" + type);
                } catch (ClassNotFoundException absent) {
                    continue;
                }
                for (Field f : holder.getFields()) {
                    String name = res.getResourceName(f.getInt(null));
                    assertEquals(r + "." + type + "." + f.getName(), "com.galmeto.bang1:" + type + "/" + f.getName(), name);
                }
            }
        }
    }
}
