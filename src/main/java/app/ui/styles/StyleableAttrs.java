/*
 * Holds fixed int data and no behaviour: public static final index constants and public static
 * final int arrays, with no methods and nothing computed at run time. The index constants are
 * small non-negative numbers from 0 to 61, grouped by name suffix into runs that restart at 0 and
 * sometimes skip a value. The arrays hold larger numbers, and each non-empty array lists them in
 * strictly ascending order. Nothing in the code ties a given constant to a given array, so any
 * pairing is made by the code that reads them, and no call order applies.
 */
package app.ui.styles;

/**
 * Declared final, so it cannot be subclassed. Every member is static, so no instance is needed and
 * no per-instance state exists.
 */
public final class StyleableAttrs {
    /**
     * Each index constant is a compile-time constant, so Java copies its value into the class
     * files of callers. If a value is changed, those callers must be recompiled to see it. In the
     * uppercase suffix-0 run, A0 through L0 climb from 25 to 36.
     */
    public static final int indexA0 = 25;
    /**
     * The uppercase suffix-4 run goes from A4 = 9 up to Z4 = 34 with no gaps, one step per letter.
     */
    public static final int indexA4 = 9;
    /**
     * The uppercase suffix-5 names cover only 0 to 2. The lowercase suffix-5 names go on from 35
     * to 61.
     */
    public static final int indexA5 = 0;
    public static final int indexB0 = 26;
    /**
     * The suffix-2 names form short runs that each restart at 0: B2/C2, E2/F2, H2 through J2, V2,
     * and Y2/Z2.
     */
    public static final int indexB2 = 0;
    /**
     * The uppercase suffix-3 run goes from B3 = 0 to Z3 = 24 with no gaps, so it covers 25
     * positions.
     */
    public static final int indexB3 = 0;
    public static final int indexB4 = 10;
    public static final int indexB5 = 1;
    public static final int indexC0 = 27;
    public static final int indexC2 = 1;
    public static final int indexC3 = 1;
    public static final int indexC4 = 11;
    public static final int indexC5 = 2;
    /**
     * The plain uppercase names run D through J as 0 to 6. They start again at 0 with N and reach
     * 11 at Y, and K, L and M have no plain-letter constant.
     */
    public static final int indexD = 0;
    public static final int indexD0 = 28;
    /**
     * D1 and F1 are both 0. From G1 the run climbs by one per letter to V1 = 16, then jumps to 19.
     */
    public static final int indexD1 = 0;
    public static final int indexD3 = 2;
    public static final int indexD4 = 12;
    public static final int indexE = 1;
    public static final int indexE0 = 29;
    public static final int indexE2 = 0;
    public static final int indexE3 = 3;
    public static final int indexE4 = 13;
    public static final int indexF = 2;
    public static final int indexF0 = 30;
    public static final int indexF1 = 0;
    public static final int indexF2 = 1;
    public static final int indexF3 = 4;
    public static final int indexF4 = 14;
    public static final int indexG = 3;
    public static final int indexG0 = 31;
    public static final int indexG1 = 1;
    public static final int indexG3 = 5;
    public static final int indexG4 = 15;
    public static final int indexH = 4;
    public static final int indexH0 = 32;
    public static final int indexH1 = 2;
    public static final int indexH2 = 0;
    public static final int indexH3 = 6;
    public static final int indexH4 = 16;
    public static final int indexI = 5;
    public static final int indexI0 = 33;
    public static final int indexI1 = 3;
    public static final int indexI2 = 1;
    public static final int indexI3 = 7;
    public static final int indexI4 = 17;
    public static final int indexJ = 6;
    public static final int indexJ0 = 34;
    public static final int indexJ1 = 4;
    public static final int indexJ2 = 2;
    public static final int indexJ3 = 8;
    public static final int indexJ4 = 18;
    public static final int indexK0 = 35;
    public static final int indexK1 = 5;
    public static final int indexK3 = 9;
    public static final int indexK4 = 19;
    public static final int indexL0 = 36;
    public static final int indexL1 = 6;
    public static final int indexL3 = 10;
    public static final int indexL4 = 20;
    /**
     * M0 follows L0 = 36 with 38, so no suffix-0 name holds 37.
     */
    public static final int indexM0 = 38;
    public static final int indexM1 = 7;
    public static final int indexM3 = 11;
    public static final int indexM4 = 21;
    public static final int indexN = 0;
    public static final int indexN0 = 39;
    public static final int indexN1 = 8;
    public static final int indexN3 = 12;
    public static final int indexN4 = 22;
    public static final int indexO = 1;
    public static final int indexO0 = 40;
    public static final int indexO1 = 9;
    public static final int indexO3 = 13;
    public static final int indexO4 = 23;
    public static final int indexP = 2;
    public static final int indexP1 = 10;
    public static final int indexP3 = 14;
    public static final int indexP4 = 24;
    public static final int indexQ = 3;
    /**
     * The second uppercase suffix-0 run restarts here and covers 0 to 6, from Q0 to W0. These
     * values repeat numbers already used by the lowercase suffix-0 names, so equal values here do
     * not mean equal names.
     */
    public static final int indexQ0 = 0;
    public static final int indexQ1 = 11;
    public static final int indexQ3 = 15;
    public static final int indexQ4 = 25;
    public static final int indexR = 4;
    public static final int indexR0 = 1;
    public static final int indexR1 = 12;
    public static final int indexR3 = 16;
    public static final int indexR4 = 26;
    public static final int indexS = 5;
    public static final int indexS0 = 2;
    public static final int indexS1 = 13;
    public static final int indexS3 = 17;
    public static final int indexS4 = 27;
    public static final int indexT = 6;
    public static final int indexT0 = 3;
    public static final int indexT1 = 14;
    public static final int indexT3 = 18;
    public static final int indexT4 = 28;
    public static final int indexU = 7;
    public static final int indexU0 = 4;
    public static final int indexU1 = 15;
    public static final int indexU3 = 19;
    public static final int indexU4 = 29;
    public static final int indexV = 8;
    public static final int indexV0 = 5;
    public static final int indexV1 = 16;
    public static final int indexV2 = 0;
    public static final int indexV3 = 20;
    public static final int indexV4 = 30;
    public static final int indexW = 9;
    public static final int indexW0 = 6;
    /**
     * W1 is 19, not 17, so neither 17 nor 18 has a suffix-1 name.
     */
    public static final int indexW1 = 19;
    public static final int indexW3 = 21;
    public static final int indexW4 = 31;
    public static final int indexX = 10;
    public static final int indexX1 = 20;
    public static final int indexX3 = 22;
    public static final int indexX4 = 32;
    public static final int indexY = 11;
    public static final int indexY2 = 0;
    public static final int indexY3 = 23;
    public static final int indexY4 = 33;
    public static final int indexZ2 = 1;
    public static final int indexZ3 = 24;
    public static final int indexZ4 = 34;
    /**
     * The lowercase suffix-2 names start at 1 here and climb to lowerH2 = 8. The lowercase
     * suffix-3 names beside them start at 2 and reach lowerH3 = 9.
     */
    public static final int indexLowerA2 = 1;
    public static final int indexLowerA3 = 2;
    public static final int indexLowerA5 = 35;
    public static final int indexLowerB2 = 2;
    public static final int indexLowerB3 = 3;
    /**
     * The lowercase suffix-4 names from lowerB4 to lowerL4 run 0 to 10. lowerM4 is 12 and lowerN4
     * is 14, so 11 and 13 are skipped. lowerK4 = 9 matches the uppercase A4 = 9.
     */
    public static final int indexLowerB4 = 0;
    public static final int indexLowerB5 = 36;
    /**
     * The lowercase suffix-0 run starts at lowerC0 = 0 and jumps to lowerD0 = 2, leaving 1
     * unnamed. It then climbs by one to lowerZ0 = 24, just below A0 = 25.
     */
    public static final int indexLowerC0 = 0;
    public static final int indexLowerC2 = 3;
    public static final int indexLowerC3 = 4;
    public static final int indexLowerC4 = 1;
    public static final int indexLowerC5 = 37;
    public static final int indexLowerD0 = 2;
    public static final int indexLowerD2 = 4;
    public static final int indexLowerD3 = 5;
    public static final int indexLowerD4 = 2;
    public static final int indexLowerD5 = 38;
    public static final int indexLowerE0 = 3;
    public static final int indexLowerE2 = 5;
    public static final int indexLowerE3 = 6;
    public static final int indexLowerE4 = 3;
    public static final int indexLowerE5 = 39;
    public static final int indexLowerF0 = 4;
    public static final int indexLowerF2 = 6;
    public static final int indexLowerF3 = 7;
    public static final int indexLowerF4 = 4;
    public static final int indexLowerF5 = 40;
    public static final int indexLowerG0 = 5;
    /**
     * The lowercase suffix-1 names form several short runs that each restart at 0: lowerG1/H1,
     * lowerK1, lowerM1/N1, and lowerR1 through lowerT1.
     */
    public static final int indexLowerG1 = 0;
    public static final int indexLowerG2 = 7;
    public static final int indexLowerG3 = 8;
    public static final int indexLowerG4 = 5;
    public static final int indexLowerG5 = 41;
    public static final int indexLowerH0 = 6;
    public static final int indexLowerH1 = 1;
    public static final int indexLowerH2 = 8;
    public static final int indexLowerH3 = 9;
    public static final int indexLowerH4 = 6;
    public static final int indexLowerH5 = 42;
    public static final int indexLowerI0 = 7;
    public static final int indexLowerI4 = 7;
    public static final int indexLowerI5 = 43;
    public static final int indexLowerJ0 = 8;
    public static final int indexLowerJ2 = 0;
    public static final int indexLowerJ4 = 8;
    public static final int indexLowerJ5 = 44;
    public static final int indexLowerK0 = 9;
    public static final int indexLowerK1 = 0;
    public static final int indexLowerK2 = 1;
    public static final int indexLowerK4 = 9;
    public static final int indexLowerK5 = 45;
    /**
     * The plain lowercase names run lowerL through lowerS as 0 to 7. lowerV and lowerW form a
     * separate pair, 0 and 1.
     */
    public static final int indexLowerL = 0;
    public static final int indexLowerL0 = 10;
    public static final int indexLowerL2 = 2;
    public static final int indexLowerL4 = 10;
    public static final int indexLowerL5 = 46;
    public static final int indexLowerM = 1;
    public static final int indexLowerM0 = 11;
    public static final int indexLowerM1 = 0;
    public static final int indexLowerM2 = 3;
    /**
     * A second lowercase suffix-3 run restarts here and runs from lowerM3 = 0 to lowerT3 = 7,
     * overlapping the values of the first run.
     */
    public static final int indexLowerM3 = 0;
    public static final int indexLowerM4 = 12;
    public static final int indexLowerM5 = 47;
    public static final int indexLowerN = 2;
    public static final int indexLowerN0 = 12;
    public static final int indexLowerN1 = 1;
    public static final int indexLowerN2 = 4;
    public static final int indexLowerN3 = 1;
    public static final int indexLowerN4 = 14;
    public static final int indexLowerN5 = 48;
    public static final int indexLowerO = 3;
    public static final int indexLowerO0 = 13;
    public static final int indexLowerO2 = 5;
    public static final int indexLowerO3 = 2;
    public static final int indexLowerO5 = 49;
    public static final int indexLowerP = 4;
    public static final int indexLowerP0 = 14;
    public static final int indexLowerP2 = 6;
    public static final int indexLowerP3 = 3;
    /**
     * lowerP4 and lowerR4 are both 0. From lowerS4 the run climbs to lowerZ4 = 8.
     */
    public static final int indexLowerP4 = 0;
    public static final int indexLowerP5 = 50;
    public static final int indexLowerQ = 5;
    public static final int indexLowerQ0 = 15;
    public static final int indexLowerQ2 = 7;
    public static final int indexLowerQ3 = 4;
    public static final int indexLowerQ5 = 51;
    public static final int indexLowerR = 6;
    public static final int indexLowerR0 = 16;
    public static final int indexLowerR1 = 0;
    public static final int indexLowerR2 = 8;
    public static final int indexLowerR3 = 5;
    public static final int indexLowerR4 = 0;
    /**
     * lowerR5 follows lowerQ5 = 51 with 54, so 52 and 53 have no name. A loop from lowerA5 (35) to
     * lowerY5 (61) would meet those two unnamed positions.
     */
    public static final int indexLowerR5 = 54;
    public static final int indexLowerS = 7;
    public static final int indexLowerS0 = 17;
    public static final int indexLowerS1 = 1;
    public static final int indexLowerS2 = 9;
    public static final int indexLowerS3 = 6;
    public static final int indexLowerS4 = 1;
    public static final int indexLowerS5 = 55;
    public static final int indexLowerT0 = 18;
    public static final int indexLowerT1 = 2;
    public static final int indexLowerT3 = 7;
    public static final int indexLowerT4 = 2;
    public static final int indexLowerT5 = 56;
    public static final int indexLowerU0 = 19;
    public static final int indexLowerU4 = 3;
    public static final int indexLowerU5 = 57;
    public static final int indexLowerV = 0;
    public static final int indexLowerV0 = 20;
    public static final int indexLowerV2 = 0;
    public static final int indexLowerV4 = 4;
    public static final int indexLowerV5 = 58;
    public static final int indexLowerW = 1;
    public static final int indexLowerW0 = 21;
    public static final int indexLowerW2 = 1;
    public static final int indexLowerW4 = 5;
    public static final int indexLowerW5 = 59;
    public static final int indexLowerX0 = 22;
    public static final int indexLowerX4 = 6;
    public static final int indexLowerX5 = 60;
    public static final int indexLowerY0 = 23;
    public static final int indexLowerY2 = 0;
    public static final int indexLowerY4 = 7;
    public static final int indexLowerY5 = 61;
    public static final int indexLowerZ0 = 24;
    public static final int indexLowerZ2 = 1;
    public static final int indexLowerZ4 = 8;
    /**
     * Holds 29 values, so valid positions are 0 to 28. The final modifier fixes only the
     * reference: elements can still be written, and every reader shares this one array. A write
     * made through any reference is therefore seen by all of them.
     */
    public static final int[] styleableLowerA = {2130968647, 2130968655, 2130968656, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968836, 2130968854, 2130968855, 2130968876, 2130968949, 2130968955, 2130968963, 2130968964, 2130969030, 2130969043, 2130969098, 2130969203, 2130969260, 2130969302, 2130969324, 2130969325, 2130969432, 2130969435, 2130969534, 2130969544};
    /**
     * A one-element array, so 0 is its only valid position and any larger index throws
     * ArrayIndexOutOfBoundsException. Its value 16842931 is also the first element of
     * styleableLowerC1 and of styleableY1.
     */
    public static final int[] styleableLowerB = {16842931};
    /**
     * The only value, 16843071, is also the first element of styleableLowerA0.
     */
    public static final int[] styleableLowerC = {16843071};
    /**
     * Has length 0, so a loop over it runs no iterations, and reading any index, even 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleableLowerD = new int[0];
    /**
     * Holds 6 values at positions 0 to 5. Its first two, 2130968647 and 2130968655, are also the
     * first two of styleableLowerA.
     */
    public static final int[] styleableLowerE = {2130968647, 2130968655, 2130968759, 2130968949, 2130969435, 2130969544};
    public static final int[] styleableLowerF = {2130968901, 2130969044};
    /**
     * The one eight-digit value comes first and the ten-digit values follow, as ascending order
     * requires. Every mixed array here keeps that layout.
     */
    public static final int[] styleableLowerG = {16842994, 2130968703, 2130968704, 2130969192, 2130969193, 2130969257, 2130969386, 2130969398};
    /**
     * Its contents match styleableV3 element for element, but the two are separate objects. As a
     * result == between them is false, while Arrays.equals is true.
     */
    public static final int[] styleableLowerH = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] styleableLowerI = {16842960, 16843161};
    public static final int[] styleableLowerJ = {16843161, 16843849, 16843850, 16843851};
    /**
     * A value can sit in several arrays at different positions. For example, 2130968876 is at
     * position 3 here but at position 12 in styleableLowerA, so a position read from one array
     * cannot be reused for another.
     */
    public static final int[] styleableLowerK = {16842964, 16843919, 16844096, 2130968876, 2130968902, 2130969184, 2130969185, 2130969426};
    /**
     * The four values skip 2130969422, which appears in styleableT2 instead.
     */
    public static final int[] styleableLowerT = {2130969420, 2130969421, 2130969423, 2130969424};
    public static final int[] styleableLowerU = {2130969182, 2130969183};
    public static final int[] styleableLowerX = {16843033, 2130969412, 2130969532, 2130969533};
    public static final int[] styleableLowerY = {16843074, 2130969528, 2130969529, 2130969530};
    public static final int[] styleableLowerZ = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] styleableA = {16842804, 2130968636, 2130968637, 2130968638, 2130968639, 2130968640, 2130968859, 2130968860, 2130968861, 2130968862, 2130968864, 2130968865, 2130968866, 2130968867, 2130968879, 2130968927, 2130968930, 2130968939, 2130969121, 2130969186, 2130969486, 2130969514};
    /**
     * The longest array here, well past 62 entries, so it reaches beyond any index constant in
     * this class. Because its values ascend, Arrays.binarySearch finds a value's position without
     * a linear scan, and the same holds for every other non-empty array here.
     */
    public static final int[] styleableB = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968612, 2130968619, 2130968620, 2130968621, 2130968622, 2130968635, 2130968679, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968706, 2130968707, 2130968723, 2130968730, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968778, 2130968779, 2130968786, 2130968816, 2130968845, 2130968850, 2130968851, 2130968856, 2130968858, 2130968869, 2130968870, 2130968872, 2130968873, 2130968875, 2130968963, 2130969042, 2130969188, 2130969189, 2130969190, 2130969191, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969283, 2130969284, 2130969285, 2130969301, 2130969303, 2130969329, 2130969331, 2130969332, 2130969333, 2130969366, 2130969369, 2130969371, 2130969372, 2130969408, 2130969409, 2130969456, 2130969497, 2130969499, 2130969500, 2130969501, 2130969503, 2130969504, 2130969505, 2130969506, 2130969509, 2130969510, 2130969546, 2130969547, 2130969548, 2130969549, 2130969572, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585};
    public static final int[] styleableC = {2130968648, 2130968659, 2130968661, 2130968965, 2130969245, 2130969270, 2130969570};
    /**
     * Its last three values, 2130969277, 2130969279 and 2130969280, are the whole of styleableW1,
     * in the same order.
     */
    public static final int[] styleableK = {2130968657, 2130968876, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968956, 2130969277, 2130969279, 2130969280};
    public static final int[] styleableL = {2130968657, 2130968876, 2130969090, 2130969093, 2130969095, 2130969096, 2130969099, 2130969111, 2130969112, 2130969113, 2130969120, 2130969254};
    public static final int[] styleableM = {16843840, 2130968657, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968675, 2130968676, 2130968677, 2130968944, 2130969374, 2130969377};
    public static final int[] styleableZ = {2130968626};
    public static final int[] styleableLowerA0 = {16843071, 16843072, 2130968710, 2130968711, 2130968712, 2130968714, 2130968715, 2130968716, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814};
    /**
     * Holds 41 values, so its valid positions are 0 to 40. That is the same span the suffix-0
     * index names cover from lowerC0 up to O0.
     */
    public static final int[] styleableLowerB0 = {16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968726, 2130968727, 2130968728, 2130968729, 2130968731, 2130968732, 2130968733, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968746, 2130968747, 2130968748, 2130968750, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968891, 2130968954, 2130969031, 2130969036, 2130969340, 2130969374, 2130969377, 2130969383, 2130969511, 2130969515};
    public static final int[] styleableP0 = {2130968725, 2130968742, 2130968743, 2130968744, 2130969373, 2130969399, 2130969401};
    public static final int[] styleableX0 = {2130968762, 2130968763, 2130968815, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130969250, 2130969356, 2130969358, 2130969427, 2130969534, 2130969535, 2130969545};
    public static final int[] styleableY0 = {2130969127, 2130969128};
    /**
     * Its first value, 16843173, is also the first value of styleableV1.
     */
    public static final int[] styleableZ0 = {16843173, 16843551, 16844359, 2130968627, 2130969117};
    public static final int[] styleableLowerA1 = {16843015, 2130968701, 2130968708, 2130968709};
    public static final int[] styleableLowerB1 = {2130969116, 2130969425};
    public static final int[] styleableLowerC1 = {16842931, 2130969124, 2130969125, 2130969126, 2130969170, 2130969179, 2130969180};
    public static final int[] styleableD1 = {2130968632, 2130968633, 2130968662, 2130968764, 2130968863, 2130968943, 2130969407, 2130969518};
    public static final int[] styleableE12 = {2130968876, 2130968910, 2130968954, 2130969383, 2130969396};
    public static final int[] styleableF1 = {2130968667, 2130968668};
    public static final int[] styleableI1 = {16842766, 2130968657, 2130968658, 2130968678, 2130968876, 2130968891, 2130968917, 2130968918, 2130968954, 2130968966, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969249, 2130969320, 2130969340, 2130969374, 2130969377, 2130969383, 2130969564};
    public static final int[] styleableJ1 = {2130968667};
    public static final int[] styleableL1 = {2130969107, 2130969187};
    public static final int[] styleableO1 = {2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937};
    public static final int[] styleableP1 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968929, 2130968938, 2130968939, 2130968940, 2130969561};
    public static final int[] styleableQ1 = {16843017, 16843264, 2130968941};
    public static final int[] styleableU1 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] styleableV1 = {16843173, 16844052};
    /**
     * Contains the same three values that end styleableK, so a value at position 0 here is at
     * position 8 there.
     */
    public static final int[] styleableW1 = {2130969277, 2130969279, 2130969280};
    public static final int[] styleableX1 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968855, 2130968857, 2130969253, 2130969382};
    public static final int[] styleableY1 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] styleableZ1 = {16843436, 16843437};
    public static final int[] styleableA1 = {2130968650, 2130968651, 2130968652, 2130968653};
    public static final int[] styleableB1 = {2130969223, 2130969224, 2130969225, 2130969226, 2130969227};
    /**
     * The only value, 16843296, is also the third element of styleableW2.
     */
    public static final int[] styleableC1 = {16843296};
    public static final int[] styleableE1 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968657, 2130968658, 2130968824, 2130968876, 2130969030, 2130969032, 2130969033, 2130969034, 2130969037, 2130969038, 2130969340, 2130969374, 2130969377, 2130969428, 2130969429};
    /**
     * Shares 2130969373 and 2130969401 with styleableP0, but its first value, 2130968724, is not
     * in that array.
     */
    public static final int[] styleableY1b = {2130968724, 2130969373, 2130969401};
    public static final int[] styleableZ1b = {16843277, 2130968837, 2130968838, 2130968839, 2130968840, 2130969330, 2130969590, 2130969591, 2130969592};
    public static final int[] styleableI2 = {16843191, 16843192, 16843193, 16843194, 2130969091, 2130969100, 2130969101, 2130969108, 2130969109, 2130969113};
    public static final int[] styleableT2 = {16843237, 2130968713, 2130968726, 2130968728, 2130969340, 2130969374, 2130969377, 2130969422, 2130969428, 2130969429};
    /**
     * Equal in contents to styleableX2 on the next line, yet a distinct array, so a change to one
     * element here does not show in the other.
     */
    public static final int[] styleableU2 = {2130968708, 2130969565};
    public static final int[] styleableX2 = {2130968708, 2130969565};
    /**
     * Its two values are the first two of styleableI3, so they sit at the same positions 0 and 1
     * in both.
     */
    public static final int[] styleableA2 = {2130969374, 2130969377};
    /**
     * styleableG2 below holds these same two values after one extra leading value, so 2130969186
     * is at position 1 here but at position 2 there.
     */
    public static final int[] styleableD2 = {16844159, 2130969186};
    public static final int[] styleableG2 = {16842804, 16844159, 2130969186};
    public static final int[] styleableK2 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] styleableL2 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968628, 2130968803, 2130969037, 2130969038, 2130969271, 2130969381, 2130969551};
    public static final int[] styleableM2 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969318, 2130969430};
    public static final int[] styleableN2 = {16842964, 16842973, 16843039, 2130968876, 2130968948, 2130969090, 2130969092, 2130969094, 2130969095, 2130969096, 2130969097, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969110, 2130969113, 2130969254};
    public static final int[] styleableO2 = {16843126, 16843465, 2130969274};
    public static final int[] styleableP2 = {2130969419};
    public static final int[] styleableQ2 = {2130969569};
    public static final int[] styleableR2 = {2130969276, 2130969282};
    public static final int[] styleableS2 = {16842948, 16842987, 16842993, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130969123, 2130969339, 2130969406, 2130969413};
    public static final int[] styleableT2b = {2130969046};
    public static final int[] styleableU2b = {2130968674};
    public static final int[] styleableW2 = {16842970, 16843039, 16843296, 16843364, 2130968752, 2130968799, 2130968841, 2130968945, 2130969039, 2130969122, 2130969326, 2130969327, 2130969364, 2130969365, 2130969431, 2130969439, 2130969574};
    public static final int[] styleableX2b = {2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829};
    public static final int[] styleableI3 = {2130969374, 2130969377, 2130969428, 2130969429};
    public static final int[] styleableJ3 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130968946, 2130968947, 2130969118, 2130969119, 2130969519, 2130969520, 2130969521, 2130969525, 2130969526, 2130969527, 2130969554, 2130969555, 2130969556, 2130969557};
    public static final int[] styleableK3 = {2130969403, 2130969404, 2130969405};
    public static final int[] styleableL3 = {16843039, 2130968610, 2130968629, 2130968654, 2130968657, 2130968658, 2130968876, 2130969243};
    public static final int[] styleableU3 = {16842930, 16843126, 16843131, 16843362, 2130969302};
    public static final int[] styleableV3 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * The only value, 16843161, also appears in styleableLowerI and as the first element of
     * styleableLowerJ.
     */
    public static final int[] styleableW3 = {16843161};
    public static final int[] styleableX3 = {16843044, 16843045, 16843074, 2130969385, 2130969411, 2130969452, 2130969453, 2130969457, 2130969522, 2130969523, 2130969524, 2130969553, 2130969558, 2130969559};
    /**
     * Its only value is the second element of both styleableU2 and styleableX2.
     */
    public static final int[] styleableY3 = {2130969565};
    public static final int[] styleableZ3 = {16842754, 16842994, 16843087};
    /**
     * Holds 25 values at positions 0 to 24. They are consecutive from 2130969460 to 2130969485,
     * except that 2130969482 is absent, so position and value differ by a fixed offset only up to
     * position 21.
     */
    public static final int[] styleableA3 = {2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969483, 2130969484, 2130969485};
    /**
     * Its last four values, 2130968930, 2130968939, 2130969486 and 2130969514, all appear in
     * styleableA as well, but at other positions.
     */
    public static final int[] styleableLowerA4 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968930, 2130968939, 2130969486, 2130969514};
    public static final int[] styleableO4 = {2130969512};
    /**
     * Holds 62 values at positions 0 to 61. That makes 61, the largest index constant here
     * (lowerY5), its last valid position.
     */
    public static final int[] styleableQ4 = {16842766, 16842906, 16843088, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888, 2130968894, 2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968950, 2130968951, 2130968952, 2130968953, 2130968959, 2130968960, 2130968961, 2130968962, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969294, 2130969295, 2130969296, 2130969315, 2130969316, 2130969317, 2130969374, 2130969377, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969436, 2130969437, 2130969438};
    public static final int[] styleableLowerZ5 = {16842804, 2130968889, 2130968890};
    /**
     * Holds 30 values, at positions 0 to 29. Several of them match values in styleableLowerA, such
     * as the run 2130968804 to 2130968809.
     */
    public static final int[] styleableD5 = {16842927, 16843072, 2130968702, 2130968760, 2130968761, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130969203, 2130969204, 2130969244, 2130969254, 2130969258, 2130969259, 2130969302, 2130969432, 2130969433, 2130969434, 2130969534, 2130969536, 2130969537, 2130969538, 2130969539, 2130969540, 2130969541, 2130969542, 2130969543};
    public static final int[] styleableE5 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968657};
    public static final int[] styleableF5 = {16842752, 16842970, 2130969278, 2130969281, 2130969516};
    public static final int[] styleableG5 = {16842964, 2130968657, 2130968658};
    /**
     * The only value, 16842948, also appears in styleableX1 and styleableS2.
     */
    public static final int[] styleableH5 = {16842948};
    /**
     * Holds three values, so its valid positions are 0 to 2.
     */
    public static final int[] styleableI5 = {16842960, 16842994, 16842995};
}
