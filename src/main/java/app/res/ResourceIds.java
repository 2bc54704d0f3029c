package app.res;

/**
 * Every field is a static final int with a constant initializer, so the Java compiler copies each
 * value into any class that reads it. Editing a number here reaches callers only after they are
 * recompiled as well. Nothing in this class checks that values are unique or in order.
 */
public final class ResourceIds {

  /**
   * These single-letter Cap values rise from A to Z, from 2131296403 up to 2131296475. The gaps
   * are uneven, for example 2 between A and B and 12 between Y and Z. Index arithmetic on these
   * numbers will therefore not land on a neighbouring letter.
   */
  public static final int resIdCapA = 2131296403;
  public static final int resIdCapB = 2131296405;
  public static final int resIdCapC = 2131296407;
  public static final int resIdCapD = 2131296410;
  /**
   * The step from C at 2131296407 to D at 2131296410 is 3. Consecutive letters are not guaranteed
   * consecutive values.
   */
  public static final int resIdCapE = 2131296411;
  public static final int resIdCapF = 2131296412;
  public static final int resIdCapG = 2131296413;
  public static final int resIdCapH = 2131296414;
  public static final int resIdCapI = 2131296415;
  public static final int resIdCapJ = 2131296416;
  public static final int resIdCapK = 2131296417;
  public static final int resIdCapL = 2131296419;
  public static final int resIdCapM = 2131296420;
  public static final int resIdCapN = 2131296422;
  public static final int resIdCapO = 2131296425;
  public static final int resIdCapP = 2131296431;
  public static final int resIdCapQ = 2131296432;
  public static final int resIdCapR = 2131296433;
  public static final int resIdCapS = 2131296439;
  public static final int resIdCapT = 2131296441;
  public static final int resIdCapU = 2131296443;
  public static final int resIdCapV = 2131296451;
  public static final int resIdCapW = 2131296452;
  public static final int resIdCapX = 2131296458;
  public static final int resIdCapY = 2131296463;
  /**
   * resIdCapZ is 2131296475. The next Low entry, resIdLowA0, is 2131296477, so the suffixed Low
   * values start just above the Cap single letters.
   */
  public static final int resIdCapZ = 2131296475;

  /**
   * Only letters A and B in the Cap group have a suffix-7 entry. Letters C through Z stop at 6, so
   * a name like resIdCapC7 does not exist and will not compile. Within one letter the value grows
   * with the digit. For example, resIdCapA0 is 2131296548 and resIdCapA7 is 2131297492, a span of
   * 944.
   */
  public static final int resIdCapA0 = 2131296548;
  public static final int resIdCapA1 = 2131296668;
  public static final int resIdCapA2 = 2131296767;
  public static final int resIdCapA3 = 2131296885;
  /**
   * The digit-4 column jumps more than the others. For example, resIdCapA3 at 2131296885 is
   * followed by resIdCapA4 at 2131297055, a gap of 170.
   */
  public static final int resIdCapA4 = 2131297055;
  public static final int resIdCapA5 = 2131297180;
  public static final int resIdCapA6 = 2131297374;
  public static final int resIdCapA7 = 2131297492;
  /**
   * resIdCapB0 at 2131296549 is one above resIdCapA0 at 2131296548. Same-digit entries across
   * letters are close in value but are not always adjacent; resIdCapC0 jumps to 2131296560.
   */
  public static final int resIdCapB0 = 2131296549;
  public static final int resIdCapB1 = 2131296670;
  public static final int resIdCapB2 = 2131296768;
  public static final int resIdCapB3 = 2131296886;
  public static final int resIdCapB4 = 2131297056;
  public static final int resIdCapB5 = 2131297194;
  public static final int resIdCapB6 = 2131297377;
  public static final int resIdCapB7 = 2131297495;
  /**
   * From here on each Cap letter has only the suffixes 0 through 6.
   */
  public static final int resIdCapC0 = 2131296560;
  public static final int resIdCapC1 = 2131296671;
  public static final int resIdCapC2 = 2131296769;
  public static final int resIdCapC3 = 2131296887;
  public static final int resIdCapC4 = 2131297058;
  public static final int resIdCapC5 = 2131297195;
  public static final int resIdCapC6 = 2131297382;
  public static final int resIdCapD0 = 2131296568;
  public static final int resIdCapD1 = 2131296672;
  public static final int resIdCapD2 = 2131296770;
  public static final int resIdCapD3 = 2131296888;
  public static final int resIdCapD4 = 2131297061;
  public static final int resIdCapD5 = 2131297196;
  public static final int resIdCapD6 = 2131297383;
  public static final int resIdCapE0 = 2131296569;
  public static final int resIdCapE1 = 2131296673;
  public static final int resIdCapE2 = 2131296771;
  public static final int resIdCapE3 = 2131296889;
  public static final int resIdCapE4 = 2131297062;
  public static final int resIdCapE5 = 2131297199;
  public static final int resIdCapE6 = 2131297384;
  public static final int resIdCapF0 = 2131296571;
  public static final int resIdCapF1 = 2131296674;
  public static final int resIdCapF2 = 2131296773;
  public static final int resIdCapF3 = 2131296890;
  public static final int resIdCapF4 = 2131297063;
  public static final int resIdCapF5 = 2131297200;
  public static final int resIdCapF6 = 2131297385;
  public static final int resIdCapG0 = 2131296573;
  public static final int resIdCapG1 = 2131296675;
  public static final int resIdCapG2 = 2131296778;
  public static final int resIdCapG3 = 2131296891;
  public static final int resIdCapG4 = 2131297064;
  public static final int resIdCapG5 = 2131297201;
  public static final int resIdCapG6 = 2131297386;
  public static final int resIdCapH0 = 2131296574;
  public static final int resIdCapH1 = 2131296676;
  public static final int resIdCapH2 = 2131296779;
  public static final int resIdCapH3 = 2131296892;
  public static final int resIdCapH4 = 2131297066;
  public static final int resIdCapH5 = 2131297202;
  public static final int resIdCapH6 = 2131297387;
  public static final int resIdCapI0 = 2131296576;
  public static final int resIdCapI1 = 2131296677;
  public static final int resIdCapI2 = 2131296780;
  public static final int resIdCapI3 = 2131296896;
  public static final int resIdCapI4 = 2131297068;
  public static final int resIdCapI5 = 2131297203;
  public static final int resIdCapI6 = 2131297388;
  public static final int resIdCapJ0 = 2131296577;
  public static final int resIdCapJ1 = 2131296678;
  public static final int resIdCapJ2 = 2131296781;
  public static final int resIdCapJ3 = 2131296897;
  public static final int resIdCapJ4 = 2131297070;
  public static final int resIdCapJ5 = 2131297204;
  public static final int resIdCapJ6 = 2131297399;
  public static final int resIdCapK0 = 2131296578;
  public static final int resIdCapK1 = 2131296679;
  public static final int resIdCapK2 = 2131296782;
  public static final int resIdCapK3 = 2131296901;
  public static final int resIdCapK4 = 2131297072;
  public static final int resIdCapK5 = 2131297212;
  public static final int resIdCapK6 = 2131297403;
  public static final int resIdCapL0 = 2131296579;
  public static final int resIdCapL1 = 2131296680;
  public static final int resIdCapL2 = 2131296785;
  public static final int resIdCapL3 = 2131296902;
  public static final int resIdCapL4 = 2131297073;
  public static final int resIdCapL5 = 2131297213;
  public static final int resIdCapL6 = 2131297406;
  public static final int resIdCapM0 = 2131296580;
  public static final int resIdCapM1 = 2131296681;
  public static final int resIdCapM2 = 2131296794;
  public static final int resIdCapM3 = 2131296904;
  public static final int resIdCapM4 = 2131297074;
  public static final int resIdCapM5 = 2131297229;
  public static final int resIdCapM6 = 2131297408;
  public static final int resIdCapN0 = 2131296582;
  public static final int resIdCapN1 = 2131296682;
  public static final int resIdCapN2 = 2131296795;
  public static final int resIdCapN3 = 2131296905;
  public static final int resIdCapN4 = 2131297075;
  public static final int resIdCapN5 = 2131297230;
  public static final int resIdCapN6 = 2131297409;
  public static final int resIdCapO0 = 2131296583;
  public static final int resIdCapO1 = 2131296683;
  public static final int resIdCapO2 = 2131296798;
  public static final int resIdCapO3 = 2131296906;
  public static final int resIdCapO4 = 2131297077;
  public static final int resIdCapO5 = 2131297231;
  public static final int resIdCapO6 = 2131297411;
  public static final int resIdCapP0 = 2131296592;
  public static final int resIdCapP1 = 2131296684;
  public static final int resIdCapP2 = 2131296803;
  public static final int resIdCapP3 = 2131296933;
  public static final int resIdCapP4 = 2131297078;
  public static final int resIdCapP5 = 2131297233;
  public static final int resIdCapP6 = 2131297413;
  public static final int resIdCapQ0 = 2131296593;
  public static final int resIdCapQ1 = 2131296685;
  public static final int resIdCapQ2 = 2131296805;
  public static final int resIdCapQ3 = 2131296935;
  public static final int resIdCapQ4 = 2131297080;
  public static final int resIdCapQ5 = 2131297236;
  public static final int resIdCapQ6 = 2131297414;
  public static final int resIdCapR0 = 2131296594;
  public static final int resIdCapR1 = 2131296687;
  public static final int resIdCapR2 = 2131296808;
  public static final int resIdCapR3 = 2131296936;
  public static final int resIdCapR4 = 2131297084;
  public static final int resIdCapR5 = 2131297238;
  public static final int resIdCapR6 = 2131297415;
  public static final int resIdCapS0 = 2131296597;
  public static final int resIdCapS1 = 2131296688;
  public static final int resIdCapS2 = 2131296812;
  public static final int resIdCapS3 = 2131296937;
  public static final int resIdCapS4 = 2131297090;
  public static final int resIdCapS5 = 2131297239;
  public static final int resIdCapS6 = 2131297417;
  public static final int resIdCapT0 = 2131296599;
  public static final int resIdCapT1 = 2131296690;
  public static final int resIdCapT2 = 2131296820;
  public static final int resIdCapT3 = 2131296938;
  public static final int resIdCapT4 = 2131297091;
  public static final int resIdCapT5 = 2131297242;
  public static final int resIdCapT6 = 2131297420;
  public static final int resIdCapU0 = 2131296602;
  public static final int resIdCapU1 = 2131296691;
  public static final int resIdCapU2 = 2131296825;
  public static final int resIdCapU3 = 2131296939;
  public static final int resIdCapU4 = 2131297094;
  public static final int resIdCapU5 = 2131297243;
  public static final int resIdCapU6 = 2131297421;
  public static final int resIdCapV0 = 2131296603;
  public static final int resIdCapV1 = 2131296692;
  public static final int resIdCapV2 = 2131296828;
  public static final int resIdCapV3 = 2131296940;
  public static final int resIdCapV4 = 2131297101;
  public static final int resIdCapV5 = 2131297249;
  public static final int resIdCapV6 = 2131297422;
  public static final int resIdCapW0 = 2131296606;
  public static final int resIdCapW1 = 2131296693;
  public static final int resIdCapW2 = 2131296829;
  public static final int resIdCapW3 = 2131296941;
  public static final int resIdCapW4 = 2131297105;
  public static final int resIdCapW5 = 2131297250;
  public static final int resIdCapW6 = 2131297424;
  public static final int resIdCapX0 = 2131296610;
  public static final int resIdCapX1 = 2131296694;
  public static final int resIdCapX2 = 2131296830;
  public static final int resIdCapX3 = 2131296942;
  public static final int resIdCapX4 = 2131297106;
  public static final int resIdCapX5 = 2131297251;
  public static final int resIdCapX6 = 2131297425;
  public static final int resIdCapY0 = 2131296611;
  public static final int resIdCapY1 = 2131296695;
  public static final int resIdCapY2 = 2131296833;
  public static final int resIdCapY3 = 2131296943;
  public static final int resIdCapY4 = 2131297107;
  public static final int resIdCapY5 = 2131297252;
  public static final int resIdCapY6 = 2131297426;
  public static final int resIdCapZ0 = 2131296614;
  public static final int resIdCapZ1 = 2131296696;
  public static final int resIdCapZ2 = 2131296835;
  public static final int resIdCapZ3 = 2131296944;
  public static final int resIdCapZ4 = 2131297108;
  public static final int resIdCapZ5 = 2131297255;
  public static final int resIdCapZ6 = 2131297428;

  /**
   * Every single-letter Low value sits below every single-letter Cap value. For example, resIdLowZ
   * is 2131296402, one below resIdCapA at 2131296403. Code that compares or sorts these ints by
   * value will put the Low letters first.
   */
  public static final int resIdLowA = 2131296304;
  public static final int resIdLowB = 2131296313;
  public static final int resIdLowC = 2131296317;
  public static final int resIdLowD = 2131296322;
  public static final int resIdLowE = 2131296330;
  public static final int resIdLowF = 2131296331;
  public static final int resIdLowG = 2131296333;
  public static final int resIdLowH = 2131296351;
  public static final int resIdLowI = 2131296354;
  public static final int resIdLowJ = 2131296356;
  public static final int resIdLowK = 2131296364;
  public static final int resIdLowL = 2131296365;
  public static final int resIdLowM = 2131296366;
  public static final int resIdLowN = 2131296367;
  public static final int resIdLowO = 2131296368;
  public static final int resIdLowP = 2131296369;
  public static final int resIdLowQ = 2131296370;
  public static final int resIdLowR = 2131296372;
  public static final int resIdLowS = 2131296375;
  public static final int resIdLowT = 2131296376;
  public static final int resIdLowU = 2131296379;
  public static final int resIdLowV = 2131296380;
  public static final int resIdLowW = 2131296385;
  public static final int resIdLowX = 2131296386;
  public static final int resIdLowY = 2131296391;
  /**
   * resIdLowZ is the largest Low single-letter value at 2131296402. The Cap single letters start
   * right after it, at 2131296403.
   */
  public static final int resIdLowZ = 2131296402;

  /**
   * Unlike the Cap group, every Low letter has suffixes 0 through 7. Within one letter the value
   * grows with the digit. For example, resIdLowA0 is 2131296477 and resIdLowA7 is 2131297429, a
   * span of 952.
   */
  public static final int resIdLowA0 = 2131296477;
  public static final int resIdLowA1 = 2131296618;
  public static final int resIdLowA2 = 2131296697;
  public static final int resIdLowA3 = 2131296836;
  public static final int resIdLowA4 = 2131296945;
  public static final int resIdLowA5 = 2131297109;
  public static final int resIdLowA6 = 2131297258;
  public static final int resIdLowA7 = 2131297429;
  public static final int resIdLowB0 = 2131296483;
  public static final int resIdLowB1 = 2131296619;
  public static final int resIdLowB2 = 2131296698;
  public static final int resIdLowB3 = 2131296837;
  public static final int resIdLowB4 = 2131296946;
  public static final int resIdLowB5 = 2131297110;
  public static final int resIdLowB6 = 2131297270;
  public static final int resIdLowB7 = 2131297430;
  public static final int resIdLowC0 = 2131296486;
  public static final int resIdLowC1 = 2131296620;
  public static final int resIdLowC2 = 2131296699;
  public static final int resIdLowC3 = 2131296838;
  public static final int resIdLowC4 = 2131296947;
  public static final int resIdLowC5 = 2131297111;
  public static final int resIdLowC6 = 2131297273;
  public static final int resIdLowC7 = 2131297435;
  public static final int resIdLowD0 = 2131296490;
  public static final int resIdLowD1 = 2131296623;
  public static final int resIdLowD2 = 2131296700;
  public static final int resIdLowD3 = 2131296839;
  public static final int resIdLowD4 = 2131296948;
  public static final int resIdLowD5 = 2131297112;
  public static final int resIdLowD6 = 2131297294;
  public static final int resIdLowD7 = 2131297439;
  public static final int resIdLowE0 = 2131296493;
  public static final int resIdLowE1 = 2131296624;
  public static final int resIdLowE2 = 2131296701;
  public static final int resIdLowE3 = 2131296840;
  public static final int resIdLowE4 = 2131296952;
  public static final int resIdLowE5 = 2131297113;
  public static final int resIdLowE6 = 2131297301;
  public static final int resIdLowE7 = 2131297443;
  public static final int resIdLowF0 = 2131296495;
  public static final int resIdLowF1 = 2131296626;
  public static final int resIdLowF2 = 2131296702;
  public static final int resIdLowF3 = 2131296843;
  /**
   * resIdLowF4 at 2131296990 is 38 above resIdLowE4 at 2131296952. Steps between letters for the
   * same digit vary this widely within the Low group too.
   */
  public static final int resIdLowF4 = 2131296990;
  public static final int resIdLowF5 = 2131297114;
  public static final int resIdLowF6 = 2131297305;
  public static final int resIdLowF7 = 2131297444;
  public static final int resIdLowG0 = 2131296509;
  public static final int resIdLowG1 = 2131296627;
  public static final int resIdLowG2 = 2131296704;
  public static final int resIdLowG3 = 2131296848;
  public static final int resIdLowG4 = 2131296991;
  public static final int resIdLowG5 = 2131297115;
  public static final int resIdLowG6 = 2131297306;
  public static final int resIdLowG7 = 2131297445;
  public static final int resIdLowH0 = 2131296510;
  public static final int resIdLowH1 = 2131296628;
  public static final int resIdLowH2 = 2131296705;
  public static final int resIdLowH3 = 2131296849;
  public static final int resIdLowH4 = 2131296993;
  public static final int resIdLowH5 = 2131297116;
  public static final int resIdLowH6 = 2131297307;
  public static final int resIdLowH7 = 2131297446;
  public static final int resIdLowI0 = 2131296519;
  public static final int resIdLowI1 = 2131296629;
  public static final int resIdLowI2 = 2131296706;
  public static final int resIdLowI3 = 2131296854;
  public static final int resIdLowI4 = 2131296994;
  public static final int resIdLowI5 = 2131297117;
  public static final int resIdLowI6 = 2131297308;
  public static final int resIdLowI7 = 2131297447;
  public static final int resIdLowJ0 = 2131296520;
  public static final int resIdLowJ1 = 2131296630;
  public static final int resIdLowJ2 = 2131296707;
  public static final int resIdLowJ3 = 2131296855;
  public static final int resIdLowJ4 = 2131296995;
  public static final int resIdLowJ5 = 2131297120;
  public static final int resIdLowJ6 = 2131297309;
  public static final int resIdLowJ7 = 2131297448;
  public static final int resIdLowK0 = 2131296521;
  public static final int resIdLowK1 = 2131296631;
  public static final int resIdLowK2 = 2131296708;
  public static final int resIdLowK3 = 2131296857;
  public static final int resIdLowK4 = 2131296996;
  public static final int resIdLowK5 = 2131297122;
  public static final int resIdLowK6 = 2131297310;
  public static final int resIdLowK7 = 2131297450;
  public static final int resIdLowL0 = 2131296522;
  public static final int resIdLowL1 = 2131296632;
  public static final int resIdLowL2 = 2131296710;
  public static final int resIdLowL3 = 2131296858;
  public static final int resIdLowL4 = 2131297014;
  public static final int resIdLowL5 = 2131297128;
  public static final int resIdLowL6 = 2131297311;
  public static final int resIdLowL7 = 2131297451;
  public static final int resIdLowM0 = 2131296523;
  public static final int resIdLowM1 = 2131296639;
  public static final int resIdLowM2 = 2131296711;
  public static final int resIdLowM3 = 2131296859;
  public static final int resIdLowM4 = 2131297015;
  public static final int resIdLowM5 = 2131297131;
  public static final int resIdLowM6 = 2131297312;
  public static final int resIdLowM7 = 2131297453;
  public static final int resIdLowN0 = 2131296524;
  public static final int resIdLowN1 = 2131296642;
  public static final int resIdLowN2 = 2131296712;
  public static final int resIdLowN3 = 2131296864;
  public static final int resIdLowN4 = 2131297016;
  public static final int resIdLowN5 = 2131297132;
  public static final int resIdLowN6 = 2131297313;
  public static final int resIdLowN7 = 2131297457;
  public static final int resIdLowO0 = 2131296525;
  public static final int resIdLowO1 = 2131296643;
  public static final int resIdLowO2 = 2131296719;
  public static final int resIdLowO3 = 2131296868;
  public static final int resIdLowO4 = 2131297024;
  public static final int resIdLowO5 = 2131297144;
  public static final int resIdLowO6 = 2131297318;
  public static final int resIdLowO7 = 2131297460;
  public static final int resIdLowP0 = 2131296527;
  public static final int resIdLowP1 = 2131296644;
  public static final int resIdLowP2 = 2131296734;
  public static final int resIdLowP3 = 2131296869;
  public static final int resIdLowP4 = 2131297025;
  public static final int resIdLowP5 = 2131297145;
  public static final int resIdLowP6 = 2131297319;
  public static final int resIdLowP7 = 2131297461;
  public static final int resIdLowQ0 = 2131296528;
  public static final int resIdLowQ1 = 2131296647;
  public static final int resIdLowQ2 = 2131296735;
  public static final int resIdLowQ3 = 2131296871;
  public static final int resIdLowQ4 = 2131297030;
  public static final int resIdLowQ5 = 2131297146;
  public static final int resIdLowQ6 = 2131297322;
  public static final int resIdLowQ7 = 2131297462;
  public static final int resIdLowR0 = 2131296529;
  public static final int resIdLowR1 = 2131296649;
  public static final int resIdLowR2 = 2131296739;
  public static final int resIdLowR3 = 2131296873;
  public static final int resIdLowR4 = 2131297032;
  public static final int resIdLowR5 = 2131297148;
  public static final int resIdLowR6 = 2131297324;
  public static final int resIdLowR7 = 2131297469;
  public static final int resIdLowS0 = 2131296530;
  public static final int resIdLowS1 = 2131296650;
  public static final int resIdLowS2 = 2131296747;
  public static final int resIdLowS3 = 2131296874;
  public static final int resIdLowS4 = 2131297033;
  public static final int resIdLowS5 = 2131297151;
  public static final int resIdLowS6 = 2131297331;
  public static final int resIdLowS7 = 2131297470;
  public static final int resIdLowT0 = 2131296531;
  public static final int resIdLowT1 = 2131296660;
  public static final int resIdLowT2 = 2131296748;
  public static final int resIdLowT3 = 2131296875;
  public static final int resIdLowT4 = 2131297034;
  public static final int resIdLowT5 = 2131297153;
  public static final int resIdLowT6 = 2131297340;
  public static final int resIdLowT7 = 2131297473;
  public static final int resIdLowU0 = 2131296532;
  public static final int resIdLowU1 = 2131296662;
  public static final int resIdLowU2 = 2131296749;
  public static final int resIdLowU3 = 2131296876;
  public static final int resIdLowU4 = 2131297035;
  public static final int resIdLowU5 = 2131297164;
  public static final int resIdLowU6 = 2131297351;
  public static final int resIdLowU7 = 2131297474;
  public static final int resIdLowV0 = 2131296535;
  public static final int resIdLowV1 = 2131296663;
  public static final int resIdLowV2 = 2131296750;
  public static final int resIdLowV3 = 2131296880;
  public static final int resIdLowV4 = 2131297041;
  public static final int resIdLowV5 = 2131297165;
  public static final int resIdLowV6 = 2131297352;
  public static final int resIdLowV7 = 2131297480;
  public static final int resIdLowW0 = 2131296542;
  public static final int resIdLowW1 = 2131296664;
  public static final int resIdLowW2 = 2131296761;
  public static final int resIdLowW3 = 2131296881;
  public static final int resIdLowW4 = 2131297043;
  public static final int resIdLowW5 = 2131297168;
  public static final int resIdLowW6 = 2131297356;
  public static final int resIdLowW7 = 2131297481;
  public static final int resIdLowX0 = 2131296543;
  public static final int resIdLowX1 = 2131296665;
  public static final int resIdLowX2 = 2131296762;
  public static final int resIdLowX3 = 2131296882;
  public static final int resIdLowX4 = 2131297046;
  public static final int resIdLowX5 = 2131297169;
  public static final int resIdLowX6 = 2131297358;
  public static final int resIdLowX7 = 2131297482;
  public static final int resIdLowY0 = 2131296544;
  public static final int resIdLowY1 = 2131296666;
  public static final int resIdLowY2 = 2131296764;
  public static final int resIdLowY3 = 2131296883;
  public static final int resIdLowY4 = 2131297047;
  public static final int resIdLowY5 = 2131297170;
  public static final int resIdLowY6 = 2131297361;
  public static final int resIdLowY7 = 2131297483;
  /**
   * resIdLowZ0 at 2131296547 is one below resIdCapA0 at 2131296548. The same holds for digit 1,
   * where 2131296667 is followed by 2131296668. The digit-0 and digit-1 runs of the two groups
   * therefore meet with no gap between them.
   */
  public static final int resIdLowZ0 = 2131296547;
  public static final int resIdLowZ1 = 2131296667;
  public static final int resIdLowZ2 = 2131296766;
  public static final int resIdLowZ3 = 2131296884;
  public static final int resIdLowZ4 = 2131297051;
  public static final int resIdLowZ5 = 2131297179;
  public static final int resIdLowZ6 = 2131297367;
  /**
   * resIdLowZ7 at 2131297491 is one below resIdCapA7 at 2131297492, matching the adjacency seen
   * for digits 0 and 1.
   */
  public static final int resIdLowZ7 = 2131297491;

}
