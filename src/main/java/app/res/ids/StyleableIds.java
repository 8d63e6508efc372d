/*
 * Holds public, non-final static ints and int arrays with fixed starting values and no methods.
 * Most scalar fields count upward in short runs that restart near 0. A field with no initializer
 * takes Java's default of 0, so attr1, attr7 and attr19 each hold 0. Several runs span exactly the
 * positions of the array declared at the matching point further down. Being abstract, the class
 * cannot be created with new.
 */
package app.res.ids;

public abstract class StyleableIds {

    /**
     * attr1 to attr6 run 0 to 5, six values, which is the length of styleable2.
     */
    public static int attr1;
    public static int attr2 = 1;
    public static int attr3 = 2;
    public static int attr4 = 3;
    public static int attr5 = 4;
    public static int attr6 = 5;
    /**
     * attr7 to attr18 run 0 to 11, so each is a valid position in the 12-entry styleable3.
     */
    public static int attr7;
    public static int attr8 = 1;
    public static int attr9 = 2;
    public static int attr10 = 3;
    public static int attr11 = 4;
    public static int attr12 = 5;
    public static int attr13 = 6;
    public static int attr14 = 7;
    public static int attr15 = 8;
    public static int attr16 = 9;
    public static int attr17 = 10;
    public static int attr18 = 11;
    /**
     * attr19 alone holds 0, and styleable4 has one entry; attr20 to attr24 then run 0 to 4,
     * matching the five entries of styleable5.
     */
    public static int attr19;
    public static int attr20;
    public static int attr21 = 1;
    public static int attr22 = 2;
    public static int attr23 = 3;
    public static int attr24 = 4;
    /**
     * attr25 to attr28 run 0 to 3, matching the four entries of styleable6.
     */
    public static int attr25;
    public static int attr26 = 1;
    public static int attr27 = 2;
    public static int attr28 = 3;
    /**
     * attr29 to attr64 run 0 to 35, which spans all 36 entries of styleable7.
     */
    public static int attr29;
    public static int attr30 = 1;
    public static int attr31 = 2;
    public static int attr32 = 3;
    public static int attr33 = 4;
    public static int attr34 = 5;
    public static int attr35 = 6;
    public static int attr36 = 7;
    public static int attr37 = 8;
    public static int attr38 = 9;
    public static int attr39 = 10;
    public static int attr40 = 11;
    public static int attr41 = 12;
    public static int attr42 = 13;
    public static int attr43 = 14;
    public static int attr44 = 15;
    public static int attr45 = 16;
    public static int attr46 = 17;
    public static int attr47 = 18;
    public static int attr48 = 19;
    public static int attr49 = 20;
    public static int attr50 = 21;
    public static int attr51 = 22;
    public static int attr52 = 23;
    public static int attr53 = 24;
    public static int attr54 = 25;
    public static int attr55 = 26;
    public static int attr56 = 27;
    public static int attr57 = 28;
    public static int attr58 = 29;
    public static int attr59 = 30;
    public static int attr60 = 31;
    public static int attr61 = 32;
    public static int attr62 = 33;
    public static int attr63 = 34;
    public static int attr64 = 35;
    /**
     * Here the runs start at 1 or 2 rather than 0, and attr66 and attr67 both hold 2.
     */
    public static int attr65 = 1;
    public static int attr66 = 2;
    public static int attr67 = 2;
    public static int attr68 = 3;
    public static int attr69 = 1;
    public static int attr70 = 2;
    public static int attr71 = 3;
    public static int attr72 = 4;
    public static int attr73 = 5;
    public static int attr74 = 6;
    /**
     * attr75 to attr84 and attr85 to attr94 each run 0 to 9, ten values, the length of both
     * styleable14 and styleable15.
     */
    public static int attr75;
    public static int attr76 = 1;
    public static int attr77 = 2;
    public static int attr78 = 3;
    public static int attr79 = 4;
    public static int attr80 = 5;
    public static int attr81 = 6;
    public static int attr82 = 7;
    public static int attr83 = 8;
    public static int attr84 = 9;
    public static int attr85;
    public static int attr86 = 1;
    public static int attr87 = 2;
    public static int attr88 = 3;
    public static int attr89 = 4;
    public static int attr90 = 5;
    public static int attr91 = 6;
    public static int attr92 = 7;
    public static int attr93 = 8;
    public static int attr94 = 9;
    /**
     * These arrays can still be changed element by element, as can any Java array.
     */
    public static int[] styleable1 = {16843534, 2130904084};
    public static int[] styleable2 = {16843247, 16843248, 16843249, 2130903454, 2130904187, 2130904188};
    public static int[] styleable3 = {16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130903446,
            2130903447, 2130903448, 2130903453, 2130903970, 2130904024};
    public static int[] styleable4 = {2130904381};
    public static int[] styleable5 = {16842930, 16843256, 2130903512, 2130903513, 2130904381};
    public static int[] styleable6 = {16842930, 16843256, 2130903512, 2130903513};
    public static int[] styleable7 = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240,
            16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130903100,
            2130903102, 2130903438, 2130903441, 2130903498, 2130903500, 2130903612, 2130903651, 2130903656,
            2130903684, 2130903716, 2130903727, 2130903984, 2130904012, 2130904083, 2130904101, 2130904125,
            2130904186, 2130904324, 2130904399};
    /**
     * styleable8 and styleable9 hold the same four values but are separate array objects, so
     * writing into one leaves the other unchanged.
     */
    public static int[] styleable8 = {16842994, 16843049, 16843050, 2130903101};
    public static int[] styleable9 = {16842994, 16843049, 16843050, 2130903101};
    public static int[] styleable10 = {16843239, 2130903678, 2130903985};
    public static int[] styleable11 = {16843039, 16843040, 2130903892, 2130903898};
    /**
     * All ten ThemeIds values, themeId1 to themeId10, appear among these 17 entries.
     */
    public static int[] styleable12 = {2130903236, 2130903449, 2130903486, 2130903491, 2130904025, 2130904026,
            2130904027, 2130904028, 2130904029, 2130904030, 2130904031, 2130904032, 2130904033, 2130904034,
            2130904081, 2130904191, 2130904192};
    public static int[] styleable13 = {16842994, 16843062, 2130903093, 2130903905, 2130904080, 2130904113,
            2130904377};
    /**
     * styleable14 and styleable15 hold the same ten values in two separate arrays.
     */
    public static int[] styleable14 = {16843247, 16843248, 16843249, 16843627, 16843628, 2130903454, 2130904187,
            2130904188, 2130904195, 2130904196};
    public static int[] styleable15 = {16843247, 16843248, 16843249, 16843627, 16843628, 2130903454, 2130904187,
            2130904188, 2130904195, 2130904196};

}
