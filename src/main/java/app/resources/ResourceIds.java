/*
 * Holds fixed int data in two forms: single int constants and int arrays, which the class comment
 * describes as index constants and the arrays they point into. A caller reads an element by
 * pairing one array with one constant, for example resArray5[resId1], which yields that array's
 * entry at position 6. The class itself pairs no constant with any array, so the caller chooses
 * both, and that pairing decides whether the read stays in bounds. There are no methods and no
 * state that changes at run time. The int constants are compile-time constants, so javac copies
 * their values into any code that uses them, and a changed value takes effect in that code only
 * after it is recompiled.
 */
package app.resources;

/**
 * Attribute id arrays and the index constants that point into them.
 */
public final class ResourceIds {
    /**
     * An index constant is in range only for an array whose length is greater than its value. Here
     * 6 is the last valid index of each seven-entry array (resArray16, resArray27, resArray40,
     * resArray49, resArray57), and the same read on a six-entry array such as resArray5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int resId1 = 6;
    /**
     * Index 1 is the last valid position in each two-entry array, such as resArray6 or
     * resArray115. On a one-entry array such as resArray2 or resArray134 it throws.
     */
    public static final int resId2 = 1;
    /**
     * 12 is the last valid index of the thirteen-entry arrays resArray25, resArray62 and
     * resArray75. On any of the twelve-entry arrays it is one past the end.
     */
    public static final int resId3 = 12;
    /**
     * Constants may share a value: this one and resId16 both hold 9, so as ints the two are
     * interchangeable even if callers use them with different arrays.
     */
    public static final int resId4 = 9;
    /**
     * 34 needs an array of at least 35 entries: resArray18, 26, 35, 36, 38, 63, 96 and 125. It is
     * exactly the last index of resArray96. From here, one constant every four to eight lines is
     * one higher than the previous such value (34, 35, 36, and on up to 66 at resId184),
     * interleaved with smaller values.
     */
    public static final int resId5 = 34;
    /**
     * 7 is the last index of each eight-entry array: resArray7, resArray11, resArray42,
     * resArray113 and resArray128.
     */
    public static final int resId6 = 7;
    /**
     * 2 is the last index of the three-entry arrays, for example resArray13, resArray28,
     * resArray70, resArray121 and resArray135.
     */
    public static final int resId7 = 2;
    public static final int resId8 = 10;
    public static final int resId9 = 35;
    /**
     * 8 is the last index of each nine-entry array: resArray20, resArray64 and resArray86.
     */
    public static final int resId10 = 8;
    /**
     * 3 is the last index of the four-entry arrays resArray10, 12, 14, 15, 34, 65 and 68. On a
     * three-entry array it is out of range.
     */
    public static final int resId11 = 3;
    /**
     * Index 0 is valid for every array here except resArray4, which is empty, so any index into it
     * throws.
     */
    public static final int resId12 = 0;
    /**
     * 11 is the last index of the twelve-entry arrays resArray19, 21, 54, 60, 105 and 129.
     */
    public static final int resId13 = 11;
    public static final int resId14 = 0;
    public static final int resId15 = 36;
    /**
     * 9 is the last index of the ten-entry arrays resArray50, resArray73, resArray74 and
     * resArray88.
     */
    public static final int resId16 = 9;
    /**
     * 4 is the last index of the five-entry arrays, for example resArray33, resArray77,
     * resArray93, resArray114 and resArray132.
     */
    public static final int resId17 = 4;
    public static final int resId18 = 1;
    public static final int resId19 = 12;
    public static final int resId20 = 1;
    public static final int resId21 = 37;
    public static final int resId22 = 0;
    /**
     * 10 is the last index of the eleven-entry arrays resArray41, resArray110 and resArray130.
     */
    public static final int resId23 = 10;
    /**
     * 5 is the last index of the six-entry arrays resArray5, 8, 44, 69, 84, 87, 90 and 116.
     */
    public static final int resId24 = 5;
    public static final int resId25 = 2;
    /**
     * 13 is the last index of the fourteen-entry arrays resArray56, resArray94 and resArray119.
     */
    public static final int resId26 = 13;
    public static final int resId27 = 2;
    public static final int resId28 = 38;
    public static final int resId29 = 1;
    public static final int resId30 = 11;
    public static final int resId31 = 6;
    public static final int resId32 = 3;
    public static final int resId33 = 39;
    public static final int resId34 = 2;
    public static final int resId35 = 12;
    public static final int resId36 = 7;
    public static final int resId37 = 4;
    /**
     * 40 needs at least 41 entries. Only resArray18, 26, 35, 36, 38, 63 and 125 are that long.
     */
    public static final int resId38 = 40;
    public static final int resId39 = 3;
    public static final int resId40 = 13;
    public static final int resId41 = 8;
    public static final int resId42 = 0;
    public static final int resId43 = 5;
    /**
     * 41 is the last index of resArray26, which has 42 entries.
     */
    public static final int resId44 = 41;
    public static final int resId45 = 4;
    public static final int resId46 = 14;
    public static final int resId47 = 9;
    public static final int resId48 = 1;
    public static final int resId49 = 6;
    /**
     * 42 is one past the end of resArray26, which leaves only resArray18, 35, 36, 38, 63 and 125
     * as arrays it fits.
     */
    public static final int resId50 = 42;
    public static final int resId51 = 5;
    public static final int resId52 = 15;
    public static final int resId53 = 10;
    public static final int resId54 = 7;
    public static final int resId55 = 43;
    public static final int resId56 = 6;
    /**
     * 16 is the last index of the seventeen-entry arrays resArray46 and resArray108.
     */
    public static final int resId57 = 16;
    public static final int resId58 = 11;
    public static final int resId59 = 0;
    public static final int resId60 = 8;
    public static final int resId61 = 44;
    public static final int resId62 = 7;
    public static final int resId63 = 17;
    public static final int resId64 = 12;
    public static final int resId65 = 1;
    public static final int resId66 = 9;
    public static final int resId67 = 45;
    public static final int resId68 = 8;
    /**
     * 18 is the last index of the nineteen-entry arrays resArray58 and resArray98.
     */
    public static final int resId69 = 18;
    public static final int resId70 = 13;
    public static final int resId71 = 10;
    public static final int resId72 = 46;
    public static final int resId73 = 9;
    /**
     * 19 needs at least 20 entries, which excludes resArray58 and resArray98 but includes the
     * 21-entry arrays resArray59, 61 and 71.
     */
    public static final int resId74 = 19;
    public static final int resId75 = 14;
    public static final int resId76 = 0;
    public static final int resId77 = 0;
    public static final int resId78 = 12;
    public static final int resId79 = 47;
    public static final int resId80 = 10;
    /**
     * 20 is the last index of the 21-entry arrays resArray59, resArray61 and resArray71.
     */
    public static final int resId81 = 20;
    public static final int resId82 = 0;
    public static final int resId83 = 15;
    public static final int resId84 = 1;
    public static final int resId85 = 14;
    public static final int resId86 = 48;
    public static final int resId87 = 11;
    /**
     * 21 is the last index of the 22-entry arrays resArray17, resArray23 and resArray111.
     */
    public static final int resId88 = 21;
    public static final int resId89 = 1;
    public static final int resId90 = 16;
    public static final int resId91 = 2;
    public static final int resId92 = 49;
    /**
     * 22 is the last index of the 23-entry arrays resArray31 and resArray85.
     */
    public static final int resId93 = 22;
    public static final int resId94 = 19;
    public static final int resId95 = 0;
    public static final int resId96 = 50;
    public static final int resId97 = 23;
    public static final int resId98 = 20;
    public static final int resId99 = 0;
    public static final int resId100 = 51;
    /**
     * 24 fits resArray1, 18, 26, 35, 36, 38, 63, 96, 122, 125 and 127, but not the 23-entry
     * arrays.
     */
    public static final int resId101 = 24;
    public static final int resId102 = 0;
    public static final int resId103 = 1;
    public static final int resId104 = 0;
    public static final int resId105 = 52;
    public static final int resId106 = 0;
    /**
     * 25 is the last index of resArray122, which has 26 entries.
     */
    public static final int resId107 = 25;
    public static final int resId108 = 0;
    public static final int resId109 = 2;
    public static final int resId110 = 0;
    public static final int resId111 = 1;
    public static final int resId112 = 53;
    public static final int resId113 = 1;
    public static final int resId114 = 26;
    public static final int resId115 = 0;
    public static final int resId116 = 1;
    public static final int resId117 = 2;
    public static final int resId118 = 54;
    public static final int resId119 = 27;
    public static final int resId120 = 1;
    public static final int resId121 = 2;
    public static final int resId122 = 3;
    public static final int resId123 = 55;
    public static final int resId124 = 0;
    public static final int resId125 = 28;
    public static final int resId126 = 0;
    public static final int resId127 = 0;
    public static final int resId128 = 4;
    public static final int resId129 = 56;
    public static final int resId130 = 1;
    /**
     * 29 is the last index of resArray127, which has 30 entries.
     */
    public static final int resId131 = 29;
    public static final int resId132 = 1;
    public static final int resId133 = 1;
    public static final int resId134 = 1;
    public static final int resId135 = 5;
    /**
     * 59 needs at least 60 entries, so only resArray18, 35, 36, 38, 63 and 125 can take it.
     */
    public static final int resId136 = 59;
    public static final int resId137 = 2;
    public static final int resId138 = 30;
    public static final int resId139 = 2;
    public static final int resId140 = 2;
    public static final int resId141 = 2;
    public static final int resId142 = 6;
    public static final int resId143 = 60;
    public static final int resId144 = 3;
    public static final int resId145 = 31;
    public static final int resId146 = 0;
    public static final int resId147 = 3;
    public static final int resId148 = 3;
    public static final int resId149 = 3;
    public static final int resId150 = 7;
    public static final int resId151 = 61;
    public static final int resId152 = 4;
    public static final int resId153 = 32;
    public static final int resId154 = 1;
    public static final int resId155 = 4;
    public static final int resId156 = 4;
    public static final int resId157 = 4;
    public static final int resId158 = 8;
    public static final int resId159 = 62;
    public static final int resId160 = 5;
    public static final int resId161 = 33;
    public static final int resId162 = 2;
    public static final int resId163 = 6;
    public static final int resId164 = 5;
    public static final int resId165 = 9;
    public static final int resId166 = 63;
    public static final int resId167 = 6;
    public static final int resId168 = 34;
    public static final int resId169 = 7;
    public static final int resId170 = 6;
    public static final int resId171 = 10;
    public static final int resId172 = 64;
    public static final int resId173 = 7;
    public static final int resId174 = 35;
    public static final int resId175 = 8;
    public static final int resId176 = 7;
    public static final int resId177 = 11;
    public static final int resId178 = 65;
    public static final int resId179 = 8;
    public static final int resId180 = 36;
    public static final int resId181 = 9;
    public static final int resId182 = 8;
    public static final int resId183 = 12;
    /**
     * 66 is the largest index constant and the last index of resArray125, which has 67 entries.
     * Only resArray18, 35, 36, 38 and 63 reach further.
     */
    public static final int resId184 = 66;
    public static final int resId185 = 9;
    public static final int resId186 = 37;
    public static final int resId187 = 9;
    public static final int resId188 = 13;
    public static final int resId189 = 10;
    /**
     * This value of 39 sits among a rising run of values 34 to 41 in this stretch. Like resId33,
     * it fits only arrays of 40 or more entries.
     */
    public static final int resId190 = 39;
    public static final int resId191 = 0;
    public static final int resId192 = 14;
    public static final int resId193 = 0;
    public static final int resId194 = 11;
    public static final int resId195 = 40;
    public static final int resId196 = 1;
    public static final int resId197 = 15;
    public static final int resId198 = 1;
    public static final int resId199 = 12;
    public static final int resId200 = 41;
    public static final int resId201 = 2;
    public static final int resId202 = 16;
    public static final int resId203 = 2;
    public static final int resId204 = 13;
    public static final int resId205 = 3;
    public static final int resId206 = 17;
    public static final int resId207 = 14;
    public static final int resId208 = 0;
    public static final int resId209 = 4;
    public static final int resId210 = 0;
    public static final int resId211 = 18;
    public static final int resId212 = 0;
    public static final int resId213 = 15;
    public static final int resId214 = 1;
    public static final int resId215 = 5;
    public static final int resId216 = 0;
    public static final int resId217 = 1;
    public static final int resId218 = 19;
    public static final int resId219 = 1;
    public static final int resId220 = 16;
    public static final int resId221 = 2;
    public static final int resId222 = 6;
    public static final int resId223 = 1;
    public static final int resId224 = 2;
    public static final int resId225 = 20;
    public static final int resId226 = 2;
    public static final int resId227 = 17;
    public static final int resId228 = 3;
    public static final int resId229 = 7;
    public static final int resId230 = 2;
    public static final int resId231 = 3;
    public static final int resId232 = 21;
    public static final int resId233 = 3;
    public static final int resId234 = 18;
    public static final int resId235 = 4;
    public static final int resId236 = 8;
    public static final int resId237 = 3;
    public static final int resId238 = 4;
    public static final int resId239 = 22;
    public static final int resId240 = 4;
    public static final int resId241 = 19;
    public static final int resId242 = 5;
    public static final int resId243 = 9;
    public static final int resId244 = 4;
    public static final int resId245 = 5;
    public static final int resId246 = 23;
    public static final int resId247 = 5;
    public static final int resId248 = 20;
    public static final int resId249 = 6;
    public static final int resId250 = 6;
    public static final int resId251 = 24;
    public static final int resId252 = 6;
    public static final int resId253 = 0;
    public static final int resId254 = 0;
    public static final int resId255 = 7;
    public static final int resId256 = 25;
    public static final int resId257 = 7;
    public static final int resId258 = 1;
    public static final int resId259 = 1;
    public static final int resId260 = 26;
    public static final int resId261 = 3;
    public static final int resId262 = 0;
    public static final int resId263 = 2;
    public static final int resId264 = 2;
    public static final int resId265 = 27;
    public static final int resId266 = 1;
    public static final int resId267 = 3;
    public static final int resId268 = 3;
    public static final int resId269 = 28;
    public static final int resId270 = 0;
    public static final int resId271 = 0;
    public static final int resId272 = 0;
    public static final int resId273 = 4;
    public static final int resId274 = 4;
    public static final int resId275 = 29;
    public static final int resId276 = 1;
    public static final int resId277 = 1;
    public static final int resId278 = 0;
    public static final int resId279 = 1;
    public static final int resId280 = 5;
    public static final int resId281 = 5;
    /**
     * 30 is one past the end of resArray127, so it fits only resArray18, 26, 35, 36, 38, 63, 96
     * and 125.
     */
    public static final int resId282 = 30;
    public static final int resId283 = 2;
    public static final int resId284 = 3;
    public static final int resId285 = 1;
    public static final int resId286 = 2;
    public static final int resId287 = 6;
    public static final int resId288 = 6;
    public static final int resId289 = 31;
    public static final int resId290 = 4;
    public static final int resId291 = 2;
    public static final int resId292 = 7;
    public static final int resId293 = 7;
    public static final int resId294 = 32;
    public static final int resId295 = 5;
    public static final int resId296 = 0;
    public static final int resId297 = 11;
    public static final int resId298 = 8;
    /**
     * The last constant, 33, fits the same eight arrays as resId282, since each of them has more
     * than 33 entries.
     */
    public static final int resId299 = 33;

    /**
     * 29 entries, so indices run 0 to 28. The six values 2130968854 to 2130968859 are consecutive,
     * and resArray127 holds the same six. Like every array here with more than one entry, this one
     * is strictly increasing, so it has no duplicate values.
     */
    public static final int[] resArray1 = {
        2130968644,
        2130968651,
        2130968652,
        2130968854,
        2130968855,
        2130968856,
        2130968857,
        2130968858,
        2130968859,
        2130968898,
        2130968916,
        2130968917,
        2130968948,
        2130969053,
        2130969060,
        2130969068,
        2130969069,
        2130969073,
        2130969092,
        2130969113,
        2130969242,
        2130969361,
        2130969413,
        2130969420,
        2130969421,
        2130969555,
        2130969559,
        2130969687,
        2130969700
    };

    /**
     * One entry, so only index 0 is valid. The same value is the first entry of resArray40,
     * resArray65 and resArray96.
     */
    public static final int[] resArray2 = {
        16842931
    };

    /**
     * One entry. Its value also appears in resArray25, resArray35, resArray125 and resArray128,
     * among others.
     */
    public static final int[] resArray3 = {
        16843071
    };

    /**
     * Length zero: any index throws, and a loop over it runs no times.
     */
    public static final int[] resArray4 = {
    };

    /**
     * Six entries. All except 2130968789 also appear in resArray1, including resArray1's first two
     * values.
     */
    public static final int[] resArray5 = {
        2130968644,
        2130968651,
        2130968789,
        2130969053,
        2130969559,
        2130969700
    };

    /**
     * Two entries, indices 0 and 1.
     */
    public static final int[] resArray6 = {
        2130968970,
        2130969098
    };

    /**
     * Eight entries: one eight-digit value, then seven ten-digit values in increasing order.
     */
    public static final int[] resArray7 = {
        16842994,
        2130968707,
        2130968708,
        2130969231,
        2130969232,
        2130969357,
        2130969505,
        2130969512
    };

    /**
     * Six eight-digit entries, the same values in the same order as resArray116. The two
     * initializers create separate array objects, so comparing them with == gives false, while
     * Arrays.equals gives true.
     */
    public static final int[] resArray8 = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };

    /**
     * Two entries. 16843161 is also the first entry of resArray10 and the only entry of
     * resArray117.
     */
    public static final int[] resArray9 = {
        16842960,
        16843161
    };

    /**
     * Four entries; the last three values are consecutive.
     */
    public static final int[] resArray10 = {
        16843161,
        16843849,
        16843850,
        16843851
    };

    /**
     * Eight entries, three eight-digit values first. 2130968948 appears here as in many other
     * arrays.
     */
    public static final int[] resArray11 = {
        16842964,
        16843919,
        16844096,
        2130968948,
        2130968971,
        2130969221,
        2130969222,
        2130969545
    };

    /**
     * Four entries, indices 0 to 3.
     */
    public static final int[] resArray12 = {
        2130969539,
        2130969540,
        2130969542,
        2130969543
    };

    /**
     * Three consecutive values, 2130969217 to 2130969219.
     */
    public static final int[] resArray13 = {
        2130969217,
        2130969218,
        2130969219
    };

    /**
     * Four entries, one eight-digit value leading.
     */
    public static final int[] resArray14 = {
        16843033,
        2130969530,
        2130969685,
        2130969686
    };

    /**
     * Four entries; the three ten-digit values are consecutive.
     */
    public static final int[] resArray15 = {
        16843074,
        2130969681,
        2130969682,
        2130969683
    };

    /**
     * Seven entries, all eight-digit. 16842804 is also the first entry of resArray17, resArray26,
     * resArray81, resArray126 and resArray128.
     */
    public static final int[] resArray16 = {
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667
    };

    /**
     * 22 entries, last index 21. Its values 2130969032, 2130969041, 2130969602 and 2130969657 also
     * appear in resArray123.
     */
    public static final int[] resArray17 = {
        16842804,
        2130968637,
        2130968638,
        2130968639,
        2130968640,
        2130968641,
        2130968929,
        2130968930,
        2130968931,
        2130968932,
        2130968934,
        2130968935,
        2130968936,
        2130968937,
        2130968952,
        2130969001,
        2130969032,
        2130969041,
        2130969139,
        2130969224,
        2130969602,
        2130969657
    };

    /**
     * 127 entries, the longest array here, so indices run 0 to 126 and every index constant in
     * this class, up to 66, is in range for it.
     */
    public static final int[] resArray18 = {
        16842839,
        16842926,
        2130968578,
        2130968579,
        2130968580,
        2130968581,
        2130968582,
        2130968583,
        2130968584,
        2130968585,
        2130968586,
        2130968587,
        2130968588,
        2130968589,
        2130968590,
        2130968592,
        2130968593,
        2130968594,
        2130968595,
        2130968596,
        2130968597,
        2130968598,
        2130968599,
        2130968600,
        2130968601,
        2130968602,
        2130968603,
        2130968604,
        2130968605,
        2130968606,
        2130968607,
        2130968608,
        2130968609,
        2130968610,
        2130968614,
        2130968617,
        2130968618,
        2130968619,
        2130968620,
        2130968636,
        2130968681,
        2130968700,
        2130968701,
        2130968702,
        2130968703,
        2130968704,
        2130968710,
        2130968711,
        2130968737,
        2130968747,
        2130968802,
        2130968803,
        2130968804,
        2130968806,
        2130968807,
        2130968808,
        2130968809,
        2130968826,
        2130968828,
        2130968839,
        2130968869,
        2130968913,
        2130968914,
        2130968915,
        2130968919,
        2130968924,
        2130968941,
        2130968942,
        2130968945,
        2130968946,
        2130968947,
        2130969068,
        2130969086,
        2130969227,
        2130969228,
        2130969229,
        2130969230,
        2130969233,
        2130969234,
        2130969235,
        2130969236,
        2130969237,
        2130969238,
        2130969239,
        2130969240,
        2130969241,
        2130969387,
        2130969388,
        2130969389,
        2130969412,
        2130969414,
        2130969428,
        2130969430,
        2130969431,
        2130969432,
        2130969465,
        2130969466,
        2130969467,
        2130969468,
        2130969522,
        2130969523,
        2130969568,
        2130969625,
        2130969627,
        2130969628,
        2130969629,
        2130969631,
        2130969632,
        2130969633,
        2130969634,
        2130969645,
        2130969646,
        2130969702,
        2130969703,
        2130969705,
        2130969706,
        2130969743,
        2130969757,
        2130969758,
        2130969759,
        2130969760,
        2130969761,
        2130969762,
        2130969763,
        2130969764,
        2130969765,
        2130969766
    };

    /**
     * Twelve entries, all ten-digit, last index 11.
     */
    public static final int[] resArray19 = {
        2130968645,
        2130968655,
        2130968656,
        2130968658,
        2130968659,
        2130968660,
        2130969070,
        2130969071,
        2130969307,
        2130969367,
        2130969741,
        2130969742
    };

    /**
     * Nine entries; one eight-digit value comes before the rest.
     */
    public static final int[] resArray20 = {
        16843065,
        2130969058,
        2130969093,
        2130969318,
        2130969498,
        2130969500,
        2130969715,
        2130969718,
        2130969720
    };

    /**
     * Twelve entries. 2130969380, 2130969382 and 2130969383 also appear in resArray23 and
     * resArray57.
     */
    public static final int[] resArray21 = {
        2130968653,
        2130968948,
        2130968988,
        2130968989,
        2130968990,
        2130968991,
        2130968992,
        2130969061,
        2130969360,
        2130969380,
        2130969382,
        2130969383
    };

    /**
     * Two entries.
     */
    public static final int[] resArray22 = {
        16843072,
        2130969107
    };

    /**
     * 22 entries. Its entries at indices 13 to 19 are exactly the seven values of resArray57, in
     * the same order.
     */
    public static final int[] resArray23 = {
        16843039,
        16843040,
        16843840,
        2130968653,
        2130968668,
        2130968669,
        2130968670,
        2130968671,
        2130968672,
        2130968674,
        2130968675,
        2130968676,
        2130969047,
        2130969264,
        2130969265,
        2130969266,
        2130969380,
        2130969382,
        2130969383,
        2130969386,
        2130969472,
        2130969475
    };

    /**
     * One entry.
     */
    public static final int[] resArray24 = {
        2130968622
    };

    /**
     * Thirteen entries, last index 12. 2130968860, 2130968861, 2130968863, 2130968864 and
     * 2130968866 also appear in resArray110.
     */
    public static final int[] resArray25 = {
        16843071,
        16843072,
        2130968714,
        2130968715,
        2130968716,
        2130968718,
        2130968719,
        2130968720,
        2130968860,
        2130968861,
        2130968863,
        2130968864,
        2130968866
    };

    /**
     * 42 entries, last index 41. Seven eight-digit values come before the ten-digit ones.
     */
    public static final int[] resArray26 = {
        16842804,
        16842901,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130968740,
        2130968741,
        2130968745,
        2130968746,
        2130968748,
        2130968749,
        2130968750,
        2130968752,
        2130968753,
        2130968754,
        2130968755,
        2130968756,
        2130968757,
        2130968758,
        2130968763,
        2130968764,
        2130968765,
        2130968767,
        2130968782,
        2130968783,
        2130968784,
        2130968785,
        2130968786,
        2130968787,
        2130968788,
        2130968962,
        2130969059,
        2130969074,
        2130969078,
        2130969446,
        2130969472,
        2130969475,
        2130969502,
        2130969647,
        2130969662
    };

    /**
     * Seven entries. 2130969469 and 2130969514 also appear in resArray72.
     */
    public static final int[] resArray27 = {
        2130968739,
        2130968759,
        2130968760,
        2130968761,
        2130969469,
        2130969513,
        2130969514
    };

    /**
     * Three entries.
     */
    public static final int[] resArray28 = {
        2130969094,
        2130969096,
        2130969097
    };

    /**
     * Two entries.
     */
    public static final int[] resArray29 = {
        2130968778,
        2130968781
    };

    /**
     * Three entries. 2130969295 is also the only entry of resArray102.
     */
    public static final int[] resArray30 = {
        2130968779,
        2130969295,
        2130969470
    };

    /**
     * 23 entries, all ten-digit, last index 22.
     */
    public static final int[] resArray31 = {
        2130968793,
        2130968794,
        2130968795,
        2130968867,
        2130968973,
        2130968974,
        2130968975,
        2130968976,
        2130968977,
        2130968978,
        2130968979,
        2130968980,
        2130968987,
        2130969043,
        2130969310,
        2130969455,
        2130969457,
        2130969546,
        2130969687,
        2130969689,
        2130969690,
        2130969697,
        2130969701
    };

    /**
     * Two consecutive values.
     */
    public static final int[] resArray32 = {
        2130969148,
        2130969149
    };

    /**
     * Five entries. 16843173 also appears in resArray55 and resArray93.
     */
    public static final int[] resArray33 = {
        16843173,
        16843551,
        16844359,
        2130968623,
        2130969135
    };

    /**
     * Four entries.
     */
    public static final int[] resArray34 = {
        16843015,
        2130968705,
        2130968712,
        2130968713
    };

    /**
     * 124 entries, indices 0 to 123. Every value of resArray101 and of resArray129 also occurs
     * here.
     */
    public static final int[] resArray35 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968626,
        2130968627,
        2130968663,
        2130968664,
        2130968665,
        2130968733,
        2130968849,
        2130968850,
        2130968928,
        2130969012,
        2130969013,
        2130969014,
        2130969015,
        2130969016,
        2130969017,
        2130969018,
        2130969019,
        2130969020,
        2130969021,
        2130969022,
        2130969023,
        2130969024,
        2130969026,
        2130969027,
        2130969028,
        2130969029,
        2130969030,
        2130969049,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969162,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969168,
        2130969169,
        2130969170,
        2130969171,
        2130969172,
        2130969173,
        2130969174,
        2130969175,
        2130969176,
        2130969177,
        2130969178,
        2130969179,
        2130969180,
        2130969181,
        2130969182,
        2130969183,
        2130969184,
        2130969185,
        2130969186,
        2130969187,
        2130969188,
        2130969189,
        2130969190,
        2130969191,
        2130969192,
        2130969193,
        2130969194,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969200,
        2130969201,
        2130969202,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207,
        2130969208,
        2130969212,
        2130969220,
        2130969351,
        2130969352,
        2130969395,
        2130969402,
        2130969410,
        2130969422,
        2130969423,
        2130969424,
        2130969723,
        2130969725,
        2130969727,
        2130969748
    };

    /**
     * 115 entries, indices 0 to 114. It begins with 16842948, like resArray35, resArray38 and
     * resArray63.
     */
    public static final int[] resArray36 = {
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16842996,
        16842997,
        16842998,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843701,
        16843702,
        16843840,
        16844091,
        16844092,
        2130968663,
        2130968664,
        2130968665,
        2130968733,
        2130968771,
        2130968772,
        2130968773,
        2130968774,
        2130968775,
        2130968846,
        2130968849,
        2130968850,
        2130969012,
        2130969013,
        2130969014,
        2130969015,
        2130969016,
        2130969017,
        2130969018,
        2130969019,
        2130969020,
        2130969021,
        2130969022,
        2130969023,
        2130969024,
        2130969026,
        2130969027,
        2130969028,
        2130969029,
        2130969030,
        2130969049,
        2130969142,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969162,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969168,
        2130969169,
        2130969170,
        2130969171,
        2130969172,
        2130969173,
        2130969174,
        2130969175,
        2130969176,
        2130969177,
        2130969178,
        2130969179,
        2130969180,
        2130969181,
        2130969182,
        2130969183,
        2130969184,
        2130969185,
        2130969186,
        2130969187,
        2130969188,
        2130969189,
        2130969190,
        2130969191,
        2130969192,
        2130969193,
        2130969194,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969200,
        2130969201,
        2130969202,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207,
        2130969208,
        2130969212,
        2130969213,
        2130969220
    };

    /**
     * Two entries.
     */
    public static final int[] resArray37 = {
        2130968852,
        2130969406
    };

    /**
     * 122 entries, indices 0 to 121. It has many values in common with resArray35 but is not the
     * same array.
     */
    public static final int[] resArray38 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843189,
        16843190,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968626,
        2130968627,
        2130968663,
        2130968664,
        2130968665,
        2130968733,
        2130968845,
        2130968849,
        2130968850,
        2130968912,
        2130968928,
        2130969012,
        2130969013,
        2130969014,
        2130969015,
        2130969016,
        2130969017,
        2130969018,
        2130969019,
        2130969020,
        2130969021,
        2130969022,
        2130969023,
        2130969024,
        2130969026,
        2130969027,
        2130969028,
        2130969029,
        2130969030,
        2130969049,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969162,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969168,
        2130969169,
        2130969170,
        2130969172,
        2130969173,
        2130969174,
        2130969175,
        2130969176,
        2130969177,
        2130969178,
        2130969179,
        2130969180,
        2130969181,
        2130969182,
        2130969183,
        2130969184,
        2130969185,
        2130969186,
        2130969187,
        2130969188,
        2130969189,
        2130969190,
        2130969191,
        2130969192,
        2130969193,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969200,
        2130969201,
        2130969202,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207,
        2130969208,
        2130969212,
        2130969220,
        2130969351,
        2130969352,
        2130969395,
        2130969402,
        2130969410,
        2130969424,
        2130969725,
        2130969727
    };

    /**
     * Two entries.
     */
    public static final int[] resArray39 = {
        2130969134,
        2130969544
    };

    /**
     * Seven entries, led by the same value that forms resArray2.
     */
    public static final int[] resArray40 = {
        16842931,
        2130969145,
        2130969146,
        2130969147,
        2130969199,
        2130969210,
        2130969211
    };

    /**
     * Eleven entries, last index 10.
     */
    public static final int[] resArray41 = {
        2130968634,
        2130968892,
        2130968893,
        2130968894,
        2130968895,
        2130968896,
        2130968897,
        2130968899,
        2130968900,
        2130968901,
        2130969316
    };

    /**
     * Eight entries, all ten-digit.
     */
    public static final int[] resArray42 = {
        2130968632,
        2130968633,
        2130968661,
        2130968801,
        2130968933,
        2130969046,
        2130969521,
        2130969669
    };

    /**
     * One entry, 2130968948, a value that recurs in many arrays here, such as resArray1,
     * resArray21 and resArray46.
     */
    public static final int[] resArray43 = {
        2130968948
    };

    /**
     * Six entries.
     */
    public static final int[] resArray44 = {
        2130968792,
        2130968948,
        2130968981,
        2130969059,
        2130969502,
        2130969508
    };

    /**
     * Two consecutive values. The first one, on its own, makes up resArray47.
     */
    public static final int[] resArray45 = {
        2130968666,
        2130968667
    };

    /**
     * 17 entries. It ends with the pair 2130969472 and 2130969475 near its end, followed by two
     * more values.
     */
    public static final int[] resArray46 = {
        16842766,
        2130968653,
        2130968654,
        2130968680,
        2130968948,
        2130968962,
        2130968993,
        2130968994,
        2130969059,
        2130969072,
        2130969309,
        2130969419,
        2130969446,
        2130969472,
        2130969475,
        2130969502,
        2130969735
    };

    /**
     * One entry, equal to resArray45[0].
     */
    public static final int[] resArray47 = {
        2130968666
    };

    /**
     * Two entries.
     */
    public static final int[] resArray48 = {
        2130969124,
        2130969225
    };

    /**
     * Seven consecutive values, 2130969033 to 2130969039.
     */
    public static final int[] resArray49 = {
        2130969033,
        2130969034,
        2130969035,
        2130969036,
        2130969037,
        2130969038,
        2130969039
    };

    /**
     * Ten entries: five eight-digit values, then five ten-digit values.
     */
    public static final int[] resArray50 = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130969031,
        2130969040,
        2130969041,
        2130969042,
        2130969732
    };

    /**
     * Three entries.
     */
    public static final int[] resArray51 = {
        16843017,
        16843264,
        2130969044
    };

    /**
     * Three entries. resArray53 holds the same values minus 16842960, so index 1 gives different
     * values in the two arrays.
     */
    public static final int[] resArray52 = {
        16842755,
        16842960,
        16842961
    };

    /**
     * Two entries, equal to resArray52 without its middle value.
     */
    public static final int[] resArray53 = {
        16842755,
        16842961
    };

    /**
     * Twelve entries, all eight-digit.
     */
    public static final int[] resArray54 = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };

    /**
     * Two entries, both eight-digit.
     */
    public static final int[] resArray55 = {
        16843173,
        16844052
    };

    /**
     * Fourteen entries, last index 13.
     */
    public static final int[] resArray56 = {
        2130968625,
        2130968677,
        2130968698,
        2130968868,
        2130968889,
        2130969087,
        2130969088,
        2130969089,
        2130969090,
        2130969378,
        2130969448,
        2130969449,
        2130969452,
        2130969750
    };

    /**
     * Seven entries, equal to resArray23's entries at indices 13 to 19.
     */
    public static final int[] resArray57 = {
        2130969264,
        2130969265,
        2130969266,
        2130969380,
        2130969382,
        2130969383,
        2130969386
    };

    /**
     * 19 entries, last index 18.
     */
    public static final int[] resArray58 = {
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968891,
        2130969045,
        2130969351,
        2130969353,
        2130969723,
        2130969725,
        2130969727
    };

    /**
     * 21 entries. Its first 16 values match resArray61 index for index. From index 16 on, this
     * array holds 2130969752 to 2130969756, while resArray61 holds 2130969751 to 2130969755.
     */
    public static final int[] resArray59 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968891,
        2130969045,
        2130969351,
        2130969353,
        2130969725,
        2130969727,
        2130969752,
        2130969753,
        2130969754,
        2130969755,
        2130969756
    };

    /**
     * Twelve entries, all ten-digit.
     */
    public static final int[] resArray60 = {
        2130968891,
        2130968928,
        2130969045,
        2130969132,
        2130969353,
        2130969395,
        2130969397,
        2130969398,
        2130969399,
        2130969400,
        2130969515,
        2130969725
    };

    /**
     * 21 entries, sharing the first 16 values with resArray59.
     */
    public static final int[] resArray61 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968891,
        2130969045,
        2130969351,
        2130969353,
        2130969725,
        2130969727,
        2130969751,
        2130969752,
        2130969753,
        2130969754,
        2130969755
    };

    /**
     * Thirteen entries, last index 12.
     */
    public static final int[] resArray62 = {
        2130969045,
        2130969353,
        2130969354,
        2130969355,
        2130969369,
        2130969371,
        2130969372,
        2130969729,
        2130969730,
        2130969731,
        2130969745,
        2130969746,
        2130969747
    };

    /**
     * 76 entries, indices 0 to 75. Nine eight-digit values come first.
     */
    public static final int[] resArray63 = {
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130968663,
        2130968664,
        2130968665,
        2130968733,
        2130968849,
        2130968850,
        2130969049,
        2130969153,
        2130969154,
        2130969155,
        2130969156,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969162,
        2130969163,
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969168,
        2130969169,
        2130969170,
        2130969171,
        2130969172,
        2130969173,
        2130969174,
        2130969175,
        2130969176,
        2130969177,
        2130969178,
        2130969179,
        2130969180,
        2130969181,
        2130969182,
        2130969183,
        2130969184,
        2130969185,
        2130969186,
        2130969188,
        2130969189,
        2130969190,
        2130969191,
        2130969192,
        2130969193,
        2130969194,
        2130969195,
        2130969196,
        2130969197,
        2130969198,
        2130969200,
        2130969201,
        2130969202,
        2130969203,
        2130969204,
        2130969205,
        2130969206,
        2130969207,
        2130969208,
        2130969212,
        2130969220,
        2130969308,
        2130969312,
        2130969317,
        2130969321
    };

    /**
     * Nine entries.
     */
    public static final int[] resArray64 = {
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130968917,
        2130968922,
        2130969313,
        2130969501
    };

    /**
     * Four entries, all eight-digit.
     */
    public static final int[] resArray65 = {
        16842931,
        16842996,
        16842997,
        16843137
    };

    /**
     * Two entries.
     */
    public static final int[] resArray66 = {
        2130969091,
        2130969095
    };

    /**
     * Two consecutive eight-digit values.
     */
    public static final int[] resArray67 = {
        16843436,
        16843437
    };

    /**
     * Four consecutive values, 2130968646 to 2130968649.
     */
    public static final int[] resArray68 = {
        2130968646,
        2130968647,
        2130968648,
        2130968649
    };

    /**
     * Six consecutive values, 2130969267 to 2130969272.
     */
    public static final int[] resArray69 = {
        2130969267,
        2130969268,
        2130969269,
        2130969270,
        2130969271,
        2130969272
    };

    /**
     * Three entries.
     */
    public static final int[] resArray70 = {
        16843296,
        2130969510,
        2130969511
    };

    /**
     * 21 entries. The four values 16843191 to 16843194 also open resArray74, and every value of
     * resArray133 also occurs here.
     */
    public static final int[] resArray71 = {
        16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130968653,
        2130968654,
        2130968877,
        2130968948,
        2130969073,
        2130969075,
        2130969076,
        2130969077,
        2130969079,
        2130969080,
        2130969446,
        2130969472,
        2130969475,
        2130969547,
        2130969548
    };

    /**
     * Three entries.
     */
    public static final int[] resArray72 = {
        2130968738,
        2130969469,
        2130969514
    };

    /**
     * Ten entries. The last three values are consecutive.
     */
    public static final int[] resArray73 = {
        16843277,
        2130968902,
        2130968903,
        2130968904,
        2130968905,
        2130969366,
        2130969429,
        2130969767,
        2130969768,
        2130969769
    };

    /**
     * Ten entries, last index 9.
     */
    public static final int[] resArray74 = {
        16843191,
        16843192,
        16843193,
        16843194,
        2130969105,
        2130969117,
        2130969118,
        2130969125,
        2130969126,
        2130969130
    };

    /**
     * Thirteen entries.
     */
    public static final int[] resArray75 = {
        16843237,
        2130968717,
        2130968740,
        2130968742,
        2130968743,
        2130968744,
        2130968745,
        2130969446,
        2130969472,
        2130969475,
        2130969541,
        2130969547,
        2130969548
    };

    /**
     * Three entries; dropping the middle value gives resArray78.
     */
    public static final int[] resArray76 = {
        2130968712,
        2130968732,
        2130969737
    };

    /**
     * Five entries.
     */
    public static final int[] resArray77 = {
        2130968918,
        2130968920,
        2130968921,
        2130968923,
        2130969140
    };

    /**
     * Two entries, the outer values of resArray76.
     */
    public static final int[] resArray78 = {
        2130968712,
        2130969737
    };

    /**
     * Two entries, 2130969472 and 2130969475. The same pair also appears in resArray23, 26, 46,
     * 71, 75, 96, 110 and 125.
     */
    public static final int[] resArray79 = {
        2130969472,
        2130969475
    };

    /**
     * Three entries. The last two are the same as the last two of resArray81.
     */
    public static final int[] resArray80 = {
        16843958,
        16844159,
        2130969224
    };

    /**
     * Three entries.
     */
    public static final int[] resArray81 = {
        16842804,
        16844159,
        2130969224
    };

    /**
     * Two entries.
     */
    public static final int[] resArray82 = {
        2130968780,
        2130969133
    };

    /**
     * Five entries.
     */
    public static final int[] resArray83 = {
        2130969243,
        2130969245,
        2130969360,
        2130969556,
        2130969688
    };

    /**
     * Six eight-digit entries.
     */
    public static final int[] resArray84 = {
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232
    };

    /**
     * 23 entries; thirteen eight-digit values come first.
     */
    public static final int[] resArray85 = {
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130968591,
        2130968611,
        2130968613,
        2130968624,
        2130968853,
        2130969079,
        2130969080,
        2130969368,
        2130969499,
        2130969708
    };

    /**
     * Nine entries.
     */
    public static final int[] resArray86 = {
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130969418,
        2130969549
    };

    /**
     * Six consecutive values, 2130969322 to 2130969327.
     */
    public static final int[] resArray87 = {
        2130969322,
        2130969323,
        2130969324,
        2130969325,
        2130969326,
        2130969327
    };

    /**
     * Ten entries.
     */
    public static final int[] resArray88 = {
        2130968626,
        2130968627,
        2130968928,
        2130969350,
        2130969352,
        2130969395,
        2130969422,
        2130969423,
        2130969424,
        2130969725
    };

    /**
     * Two entries.
     */
    public static final int[] resArray89 = {
        2130969370,
        2130969373
    };

    /**
     * Six entries.
     */
    public static final int[] resArray90 = {
        2130968630,
        2130968890,
        2130969142,
        2130969328,
        2130969351,
        2130969503
    };

    /**
     * Two entries. 2130969143 also appears in resArray130.
     */
    public static final int[] resArray91 = {
        2130968906,
        2130969143
    };

    /**
     * Three consecutive values.
     */
    public static final int[] resArray92 = {
        2130969599,
        2130969600,
        2130969601
    };

    /**
     * Five entries.
     */
    public static final int[] resArray93 = {
        16843093,
        16843097,
        16843173,
        2130969263,
        2130969472
    };

    /**
     * Fourteen entries, all ten-digit.
     */
    public static final int[] resArray94 = {
        2130968653,
        2130968948,
        2130969103,
        2130969104,
        2130969109,
        2130969110,
        2130969114,
        2130969115,
        2130969116,
        2130969128,
        2130969129,
        2130969130,
        2130969138,
        2130969314
    };

    public static final int[] resArray95 = {
        2130969052,
        2130969112,
        2130969315,
        2130969380,
        2130969386
    };

    /**
     * 35 entries, so 34 is its last index.
     */
    public static final int[] resArray96 = {
        16842931,
        16842964,
        16842973,
        16843039,
        2130968683,
        2130968920,
        2130968921,
        2130968939,
        2130968948,
        2130969052,
        2130969104,
        2130969106,
        2130969108,
        2130969109,
        2130969110,
        2130969111,
        2130969116,
        2130969117,
        2130969118,
        2130969119,
        2130969120,
        2130969121,
        2130969122,
        2130969123,
        2130969127,
        2130969130,
        2130969131,
        2130969314,
        2130969472,
        2130969475,
        2130969550,
        2130969551,
        2130969552,
        2130969553,
        2130969709
    };

    /**
     * Two entries.
     */
    public static final int[] resArray97 = {
        2130968777,
        2130969598
    };

    /**
     * 19 entries, last index 18.
     */
    public static final int[] resArray98 = {
        2130968635,
        2130968925,
        2130968926,
        2130968927,
        2130969223,
        2130969304,
        2130969311,
        2130969356,
        2130969364,
        2130969375,
        2130969447,
        2130969525,
        2130969526,
        2130969527,
        2130969528,
        2130969529,
        2130969710,
        2130969711,
        2130969712
    };

    /**
     * Three entries.
     */
    public static final int[] resArray99 = {
        16843126,
        16843465,
        2130969377
    };

    /**
     * One entry.
     */
    public static final int[] resArray100 = {
        2130969538
    };

    /**
     * Five entries, each also present in resArray35.
     */
    public static final int[] resArray101 = {
        16842972,
        16843551,
        2130969187,
        2130969351,
        2130969748
    };

    /**
     * One entry, also held by resArray30.
     */
    public static final int[] resArray102 = {
        2130969295
    };

    /**
     * Two entries.
     */
    public static final int[] resArray103 = {
        2130969319,
        2130969740
    };

    /**
     * Two entries.
     */
    public static final int[] resArray104 = {
        2130969379,
        2130969385
    };

    /**
     * Twelve entries.
     */
    public static final int[] resArray105 = {
        16842948,
        16842987,
        16842993,
        2130968995,
        2130968996,
        2130968997,
        2130968998,
        2130968999,
        2130969144,
        2130969444,
        2130969520,
        2130969531
    };

    /**
     * One entry.
     */
    public static final int[] resArray106 = {
        2130969099
    };

    /**
     * One entry.
     */
    public static final int[] resArray107 = {
        2130968673
    };

    /**
     * 17 entries, last index 16.
     */
    public static final int[] resArray108 = {
        16842970,
        16843039,
        16843296,
        16843364,
        2130968782,
        2130968844,
        2130968907,
        2130969048,
        2130969081,
        2130969141,
        2130969425,
        2130969426,
        2130969463,
        2130969464,
        2130969554,
        2130969563,
        2130969749
    };

    /**
     * Ten entries; the values skip 2130968877.
     */
    public static final int[] resArray109 = {
        2130968872,
        2130968873,
        2130968874,
        2130968875,
        2130968876,
        2130968878,
        2130968879,
        2130968880,
        2130968881,
        2130968882
    };

    /**
     * Eleven entries; the first seven values run from 2130968860 to 2130968866 with no gaps.
     */
    public static final int[] resArray110 = {
        2130968860,
        2130968861,
        2130968862,
        2130968863,
        2130968864,
        2130968865,
        2130968866,
        2130969472,
        2130969475,
        2130969547,
        2130969548
    };

    /**
     * 22 entries, last index 21.
     */
    public static final int[] resArray111 = {
        16842766,
        16842788,
        16843078,
        16843486,
        16843487,
        2130969050,
        2130969051,
        2130969136,
        2130969137,
        2130969670,
        2130969671,
        2130969672,
        2130969673,
        2130969674,
        2130969678,
        2130969679,
        2130969680,
        2130969684,
        2130969715,
        2130969716,
        2130969717,
        2130969719
    };

    /**
     * Three consecutive values.
     */
    public static final int[] resArray112 = {
        2130969517,
        2130969518,
        2130969519
    };

    /**
     * Eight entries.
     */
    public static final int[] resArray113 = {
        16843039,
        2130968612,
        2130968628,
        2130968650,
        2130968653,
        2130968654,
        2130968948,
        2130969305
    };

    /**
     * Five entries.
     */
    public static final int[] resArray114 = {
        16842930,
        16843126,
        16843131,
        16843362,
        2130969413
    };

    /**
     * Two entries. 2130968851 is also the first entry of resArray131.
     */
    public static final int[] resArray115 = {
        16842960,
        2130968851
    };

    /**
     * Six entries, the same values as resArray8 but a separate array object.
     */
    public static final int[] resArray116 = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };

    /**
     * One entry.
     */
    public static final int[] resArray117 = {
        16843161
    };

    /**
     * One entry.
     */
    public static final int[] resArray118 = {
        2130968908
    };

    /**
     * Fourteen entries.
     */
    public static final int[] resArray119 = {
        16843044,
        16843045,
        16843074,
        2130969504,
        2130969524,
        2130969566,
        2130969567,
        2130969569,
        2130969675,
        2130969676,
        2130969677,
        2130969714,
        2130969721,
        2130969722
    };

    /**
     * One entry. The same value ends resArray76 and resArray78.
     */
    public static final int[] resArray120 = {
        2130969737
    };

    /**
     * Three eight-digit entries.
     */
    public static final int[] resArray121 = {
        16842754,
        16842994,
        16843087
    };

    /**
     * 26 entries, last index 25. The values skip 2130969592 and 2130969594.
     */
    public static final int[] resArray122 = {
        2130969570,
        2130969571,
        2130969572,
        2130969573,
        2130969574,
        2130969575,
        2130969576,
        2130969577,
        2130969578,
        2130969579,
        2130969580,
        2130969581,
        2130969582,
        2130969583,
        2130969584,
        2130969585,
        2130969586,
        2130969587,
        2130969588,
        2130969589,
        2130969590,
        2130969591,
        2130969593,
        2130969595,
        2130969596,
        2130969597
    };

    /**
     * Sixteen entries; twelve eight-digit values come first.
     */
    public static final int[] resArray123 = {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130969032,
        2130969041,
        2130969602,
        2130969657
    };

    /**
     * One entry.
     */
    public static final int[] resArray124 = {
        2130969652
    };

    /**
     * 67 entries, indices 0 to 66, which the largest index constant, 66, exactly reaches.
     */
    public static final int[] resArray125 = {
        16842766,
        16842906,
        16843039,
        16843071,
        16843088,
        16843095,
        16843098,
        2130968687,
        2130968688,
        2130968689,
        2130968690,
        2130968691,
        2130968692,
        2130968693,
        2130968694,
        2130968695,
        2130968696,
        2130968697,
        2130968883,
        2130968884,
        2130968885,
        2130968886,
        2130968887,
        2130968888,
        2130968954,
        2130968955,
        2130968956,
        2130968957,
        2130968958,
        2130968959,
        2130968963,
        2130968964,
        2130968965,
        2130968966,
        2130968967,
        2130968968,
        2130968969,
        2130968972,
        2130969054,
        2130969055,
        2130969056,
        2130969057,
        2130969064,
        2130969065,
        2130969066,
        2130969067,
        2130969390,
        2130969391,
        2130969392,
        2130969393,
        2130969394,
        2130969403,
        2130969404,
        2130969405,
        2130969415,
        2130969416,
        2130969417,
        2130969472,
        2130969475,
        2130969533,
        2130969534,
        2130969535,
        2130969536,
        2130969537,
        2130969560,
        2130969561,
        2130969562
    };

    /**
     * Three entries.
     */
    public static final int[] resArray126 = {
        16842804,
        2130968960,
        2130968961
    };

    /**
     * 30 entries, last index 29.
     */
    public static final int[] resArray127 = {
        16842927,
        16843072,
        2130968706,
        2130968790,
        2130968791,
        2130968854,
        2130968855,
        2130968856,
        2130968857,
        2130968858,
        2130968859,
        2130969242,
        2130969244,
        2130969306,
        2130969314,
        2130969358,
        2130969359,
        2130969413,
        2130969555,
        2130969557,
        2130969558,
        2130969687,
        2130969691,
        2130969692,
        2130969693,
        2130969694,
        2130969695,
        2130969696,
        2130969698,
        2130969699
    };

    /**
     * Eight entries; only the last value is ten-digit.
     */
    public static final int[] resArray128 = {
        16842804,
        16842904,
        16842965,
        16842998,
        16843071,
        16843072,
        16843087,
        2130968653
    };

    /**
     * Twelve entries, each also present in resArray35.
     */
    public static final int[] resArray129 = {
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130969723
    };

    /**
     * Eleven entries.
     */
    public static final int[] resArray130 = {
        16842960,
        2130968642,
        2130968847,
        2130968848,
        2130968943,
        2130969143,
        2130969348,
        2130969395,
        2130969532,
        2130969724,
        2130969726
    };

    /**
     * Five entries. The last four values are consecutive.
     */
    public static final int[] resArray131 = {
        2130968851,
        2130969438,
        2130969439,
        2130969440,
        2130969441
    };

    /**
     * Five entries.
     */
    public static final int[] resArray132 = {
        16842752,
        16842970,
        2130969381,
        2130969384,
        2130969667
    };

    /**
     * Three entries, all of which also occur in resArray71.
     */
    public static final int[] resArray133 = {
        16842964,
        2130968653,
        2130968654
    };

    /**
     * One entry, which is also the first entry of resArray35, resArray36, resArray38 and
     * resArray63.
     */
    public static final int[] resArray134 = {
        16842948
    };

    /**
     * Three eight-digit entries.
     */
    public static final int[] resArray135 = {
        16842960,
        16842994,
        16842995
    };

}
