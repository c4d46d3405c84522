/*
 * Loads each font listed in FontEnum from the assets "fonts" folder on first use and caches the
 * typefaces in enum order. getTypeface and getName both take that order's position, so the same
 * number selects the matching typeface and display name.
 */
package com.dalravio.steven.amalgamationlwplite.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class FontManager {
    private static FontEnum[] sFonts;
    private static ArrayList<Typeface> sTypeFaces;

    public static List<Typeface> getTypefaces(Context c){
        if(sTypeFaces==null) {
            sTypeFaces = new ArrayList<>();
            FontEnum[] fontArr = FontEnum.values();
            for (FontEnum f : fontArr) {
                // For example, JURA_REG loads "fonts/Jura-Regular.ttf".
                sTypeFaces.add(Typeface.createFromAsset(c.getAssets(), "fonts/"+f.fileName));
            }
        }
        return sTypeFaces;
    }

    public static Typeface getTypeface(int num, Context c){
        if(sTypeFaces==null)
            getTypefaces(c);
        // Valid numbers are 0 to 12, one for each of the 13 constants; anything else throws.
        return sTypeFaces.get(num);
    }

    public static String getName(int num){
        if(sFonts==null)
            sFonts=FontEnum.values();
        return sFonts[num].name;
    }

    /**
     * Each constant pairs an asset file name with a display name. A constant's position is the
     * number used above, so reordering the constants changes which font a number picks.
     */
    public static enum FontEnum{
        M_PLUS_2P_REG("MPLUS-2P-REG.TTF", "M+ 2p"), M_PLUS_2P_LIGHT("MPLUS-2P-LIGHT.OTF", "M+ 2p Light"), KOZMIN_PRO_REG("KOZMINPRO-REG.OTF", "Kozmin Pro"),
        AMERICAN_TYPEWRITER_REG("AMERICAN-TYPEWRITER.TTF", "American Typewriter"), ROBOTO_SLAB_LIGHT("ROBOTOSLAB-LIGHT.TTF", "Roboto Slab Light"),
        POMPIERE_REG("POMPIERE-REG.OTF", "Pompiere"), THEANO_DIDOT_REG("THEANODIDOT-REG.TTF", "Theano Didot"),
        UPPER_EAST_SIDE_REG("UpperEastSide.ttf", "Upper East Side"), FJORD_ONE_REG("FjordOne-Regular.ttf", "Fjord One"),
        ACTOR_REG("Actor-Regular.ttf", "Actor"), JURA_REG("Jura-Regular.ttf", "Jura"),
        INDIE_FLOWER("IndieFlower.ttf", "Indie Flower"), QUICKSAND_REG("Quicksand-Regular.ttf", "Quicksand");

        public String fileName;
        public String name;
        FontEnum(String filename, String name){
            this.fileName=filename;
            this.name=name;
        }
    }
}
