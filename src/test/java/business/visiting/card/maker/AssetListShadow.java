package business.visiting.card.maker;

import android.content.res.AssetManager;
import java.io.IOException;
import java.util.LinkedHashSet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Robolectric 4.18.1 lists a zipped assets folder with the files of its sub-folders
 * ("01/front_side_01.png") where a phone lists the sub-folders themselves ("01"), so
 * assets.list("Templates") found no template. This shadow (set in robolectric.properties) lists
 * the direct children only, as a phone does.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetListShadow extends ShadowArscAssetManager14 {

    /**
     * Replaces the static native listing for every AssetManager from SDK 34 on, as minSdk sets.
     */
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        // A null listing is passed on unchanged.
        if (names == null) {
            return null;
        }
        // LinkedHashSet keeps first-seen order and drops repeats: "01/a.png" and "01/b.png" both
        // give "01".
        LinkedHashSet<String> children = new LinkedHashSet<>();
        for (String name : names) {
            // A plain file name with no slash is kept whole.
            children.add(name.split("/")[0]);
        }
        return children.toArray(new String[0]);
    }
}
