package app.res;

/**
 * Every field is a compile-time int constant. Callers copy the value into their own class files,
 * so a changed value here takes effect only after those callers are recompiled. Reading a field
 * does not initialise this class.
 */
public final class ColorResIds {

    public final static int color_A = 2131099872;

    public final static int color_A0 = 2131100167;

    public final static int color_B = 2131099873;

    public final static int color_B0 = 2131100168;

    public final static int color_C = 2131099876;

    public final static int color_C0 = 2131100169;

    public final static int color_D = 2131099877;

    public final static int color_D0 = 2131100174;

    public final static int color_E = 2131099878;

    public final static int color_E0 = 2131100176;

    public final static int color_F = 2131099892;

    public final static int color_F0 = 2131100177;

    public final static int color_G = 2131099896;

    public final static int color_G0 = 2131100178;

    public final static int color_H = 2131099907;

    public final static int color_H0 = 2131100200;

    public final static int color_I = 2131099912;

    public final static int color_I0 = 2131100201;

    public final static int color_J = 2131099944;

    public final static int color_J0 = 2131100202;

    public final static int color_K = 2131099956;

    public final static int color_K0 = 2131100212;

    public final static int color_L = 2131099958;

    public final static int color_L0 = 2131100213;

    public final static int color_M = 2131099962;

    public final static int color_M0 = 2131100217;

    public final static int color_N = 2131099963;

    public final static int color_N0 = 2131100218;

    public final static int color_O = 2131099964;

    public final static int color_O0 = 2131100220;

    public final static int color_P = 2131099965;

    public final static int color_P0 = 2131100228;

    public final static int color_Q = 2131099969;

    public final static int color_Q0 = 2131100229;

    public final static int color_R = 2131099970;

    public final static int color_R0 = 2131100230;

    public final static int color_S = 2131099975;

    public final static int color_S0 = 2131100231;

    public final static int color_T = 2131099977;

    public final static int color_T0 = 2131100282;

    public final static int color_U = 2131099978;

    public final static int color_U0 = 2131100283;

    public final static int color_V = 2131099979;

    public final static int color_V0 = 2131100284;

    public final static int color_W = 2131099980;

    public final static int color_W0 = 2131100296;

    public final static int color_X = 2131099981;

    public final static int color_X0 = 2131100299;

    public final static int color_Y = 2131099992;

    public final static int color_Y0 = 2131100301;

    public final static int color_Z = 2131099994;

    public final static int color_Z0 = 2131100317;

    /**
     * Values do not follow name order. color_a is lower than color_A, so never derive one id from
     * a neighbouring name or by arithmetic on another id.
     */
    public final static int color_a = 2131099675;

    public final static int color_a0 = 2131099998;

    public final static int color_a1 = 2131100328;

    public final static int color_b = 2131099678;

    public final static int color_b0 = 2131099999;

    public final static int color_b1 = 2131100348;

    public final static int color_c = 2131099685;

    public final static int color_c0 = 2131100004;

    public final static int color_c1 = 2131100350;

    public final static int color_d = 2131099686;

    public final static int color_d0 = 2131100022;

    public final static int color_d1 = 2131100351;

    public final static int color_e = 2131099687;

    public final static int color_e0 = 2131100027;

    public final static int color_e1 = 2131100352;

    public final static int color_f = 2131099688;

    public final static int color_f0 = 2131100028;

    public final static int color_f1 = 2131100353;

    public final static int color_g = 2131099704;

    public final static int color_g0 = 2131100029;

    public final static int color_g1 = 2131100354;

    public final static int color_h = 2131099712;

    public final static int color_h0 = 2131100030;

    public final static int color_h1 = 2131100355;

    public final static int color_i = 2131099714;

    public final static int color_i0 = 2131100031;

    public final static int color_i1 = 2131100359;

    public final static int color_j = 2131099719;

    public final static int color_j0 = 2131100032;

    public final static int color_j1 = 2131100360;

    public final static int color_k = 2131099720;

    public final static int color_k0 = 2131100033;

    public final static int color_k1 = 2131100361;

    public final static int color_l = 2131099721;

    public final static int color_l0 = 2131100034;

    public final static int color_l1 = 2131100385;

    public final static int color_m = 2131099732;

    public final static int color_m0 = 2131100078;

    public final static int color_m1 = 2131100386;

    public final static int color_n = 2131099733;

    public final static int color_n0 = 2131100080;

    public final static int color_n1 = 2131100387;

    public final static int color_o = 2131099752;

    public final static int color_o0 = 2131100099;

    public final static int color_o1 = 2131100388;

    public final static int color_p = 2131099774;

    public final static int color_p0 = 2131100100;

    public final static int color_p1 = 2131100389;

    public final static int color_q = 2131099812;

    public final static int color_q0 = 2131100103;

    public final static int color_q1 = 2131100394;

    public final static int color_r = 2131099813;

    public final static int color_r0 = 2131100104;

    public final static int color_r1 = 2131100395;

    public final static int color_s = 2131099819;

    public final static int color_s0 = 2131100105;

    public final static int color_s1 = 2131100407;

    public final static int color_t = 2131099863;

    public final static int color_t0 = 2131100106;

    public final static int color_u = 2131099864;

    public final static int color_u0 = 2131100107;

    public final static int color_v = 2131099866;

    public final static int color_v0 = 2131100108;

    public final static int color_w = 2131099867;

    public final static int color_w0 = 2131100109;

    public final static int color_x = 2131099868;

    public final static int color_x0 = 2131100110;

    public final static int color_y = 2131099869;

    public final static int color_y0 = 2131100111;

    public final static int color_z = 2131099871;

    public final static int color_z0 = 2131100166;

}
