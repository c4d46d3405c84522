/*
 * Keeps the bundled fonts as an enum of asset file names and display names. Typefaces are loaded
 * from assets/fonts in enum declaration order on first request and cached in a static list, so an
 * index means the same font in getTypeface and getName: 2 gives KOZMINPRO-REG.OTF, shown as
 * "Kozmin Pro". The context is used only for that first load. An index outside the constants
 * throws.
 */
package com.dalravio.steven.amalgamationlwp.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class FontManager {

    public enum FontEnum {
        M_PLUS_2P_REG ("MPLUS-2P-REG.TTF", "M+ 2p"),
        M_PLUS_2P_LIGHT ("MPLUS-2P-LIGHT.OTF", "M+ 2p Light"),
        KOZMIN_PRO_REG ("KOZMINPRO-REG.OTF", "Kozmin Pro"),
        AMERICAN_TYPEWRITER_REG ("AMERICAN-TYPEWRITER.TTF", "American Typewriter"),
        ROBOTO_SLAB_LIGHT ("ROBOTOSLAB-LIGHT.TTF", "Roboto Slab Light"),
        POMPIERE_REG ("POMPIERE-REG.OTF", "Pompiere"),
        THEANO_DIDOT_REG ("THEANODIDOT-REG.TTF", "Theano Didot"),
        UPPER_EAST_SIDE_REG ("UpperEastSide.ttf", "Upper East Side"),
        FJORD_ONE_REG ("FjordOne-Regular.ttf", "Fjord One"),
        ACTOR_REG ("Actor-Regular.ttf", "Actor"),
        JURA_REG ("Jura-Regular.ttf", "Jura"),
        INDIE_FLOWER ("IndieFlower.ttf", "Indie Flower"),
        QUICKSAND_REG ("Quicksand-Regular.ttf", "Quicksand");

        /**
         * Public and not final, so other code can change these values.
         */
        public String fileName;
        public String name;

        FontEnum(String fileName, String name){
            this.fileName = fileName;
            this.name = name;
        }
    };

    private static ArrayList<Typeface> sTypeFaces;
    private static FontEnum[] sFonts;

    public static List<Typeface> getTypefaces(Context c){
        if(sTypeFaces == null){
            sTypeFaces = new ArrayList<>();
            for(FontEnum e : FontEnum.values()){
                // A missing asset file makes createFromAsset throw, so every enum entry needs its
                // file under assets/fonts.
                sTypeFaces.add(Typeface.createFromAsset(c.getAssets(), "fonts/" + e.fileName));
            }
        }

        return sTypeFaces;
    }

    public static Typeface getTypeface(int num, Context c){
        if(sTypeFaces == null){
            getTypefaces(c);
        }

        return sTypeFaces.get(num);
    }

    public static String getName(int num){
        if(sFonts == null){
            // Cached so values() doesn't build a new array on every call.
            sFonts = FontEnum.values();
        }

        return sFonts[num].name;
    }
}
