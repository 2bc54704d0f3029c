package app.res;

/**
 * Every field is a compile-time int constant. Callers copy the value into their own class files,
 * so a changed value here takes effect only after those callers are recompiled. Reading a field
 * does not initialise this class.
 */
public final class DrawableResIds {

    public final static int drawable_A = 2131230976;

    public final static int drawable_A0 = 2131231147;

    public final static int drawable_B = 2131230980;

    public final static int drawable_B0 = 2131231148;

    public final static int drawable_C = 2131230982;

    public final static int drawable_C0 = 2131231150;

    public final static int drawable_D = 2131230983;

    public final static int drawable_D0 = 2131231151;

    public final static int drawable_E = 2131230984;

    public final static int drawable_E0 = 2131231155;

    public final static int drawable_F = 2131230985;

    public final static int drawable_F0 = 2131231164;

    public final static int drawable_G = 2131230986;

    public final static int drawable_G0 = 2131231166;

    public final static int drawable_H = 2131230995;

    public final static int drawable_H0 = 2131231167;

    public final static int drawable_I = 2131230996;

    public final static int drawable_I0 = 2131231170;

    public final static int drawable_J = 2131230997;

    public final static int drawable_J0 = 2131231174;

    public final static int drawable_K = 2131230998;

    public final static int drawable_K0 = 2131231194;

    public final static int drawable_L = 2131231001;

    public final static int drawable_L0 = 2131231195;

    public final static int drawable_M = 2131231010;

    public final static int drawable_M0 = 2131231198;

    public final static int drawable_N = 2131231012;

    public final static int drawable_N0 = 2131231201;

    public final static int drawable_O = 2131231013;

    public final static int drawable_O0 = 2131231205;

    public final static int drawable_P = 2131231020;

    public final static int drawable_P0 = 2131231218;

    public final static int drawable_Q = 2131231021;

    public final static int drawable_Q0 = 2131231219;

    public final static int drawable_R = 2131231030;

    public final static int drawable_R0 = 2131231220;

    public final static int drawable_S = 2131231032;

    public final static int drawable_S0 = 2131231235;

    public final static int drawable_T = 2131231033;

    public final static int drawable_T0 = 2131231261;

    public final static int drawable_U = 2131231036;

    public final static int drawable_U0 = 2131231318;

    public final static int drawable_V = 2131231038;

    public final static int drawable_V0 = 2131231327;

    public final static int drawable_W = 2131231039;

    public final static int drawable_W0 = 2131231334;

    public final static int drawable_X = 2131231042;

    public final static int drawable_X0 = 2131231336;

    public final static int drawable_Y = 2131231044;

    public final static int drawable_Y0 = 2131231337;

    public final static int drawable_Z = 2131231050;

    public final static int drawable_Z0 = 2131231338;

    /**
     * Values do not follow name order. drawable_a is lower than drawable_A, so never derive one id
     * from a neighbouring name or by arithmetic on another id.
     */
    public final static int drawable_a = 2131230807;

    public final static int drawable_a0 = 2131231051;

    public final static int drawable_a1 = 2131231339;

    public final static int drawable_b = 2131230808;

    public final static int drawable_b0 = 2131231052;

    public final static int drawable_b1 = 2131231341;

    public final static int drawable_c = 2131230810;

    public final static int drawable_c0 = 2131231054;

    public final static int drawable_c1 = 2131231343;

    public final static int drawable_d = 2131230814;

    public final static int drawable_d0 = 2131231055;

    public final static int drawable_d1 = 2131231345;

    public final static int drawable_e = 2131230818;

    public final static int drawable_e0 = 2131231061;

    public final static int drawable_e1 = 2131231348;

    public final static int drawable_f = 2131230828;

    public final static int drawable_f0 = 2131231062;

    public final static int drawable_f1 = 2131231349;

    public final static int drawable_g = 2131230836;

    public final static int drawable_g0 = 2131231063;

    public final static int drawable_g1 = 2131231368;

    public final static int drawable_h = 2131230839;

    public final static int drawable_h0 = 2131231064;

    public final static int drawable_h1 = 2131231376;

    public final static int drawable_i = 2131230844;

    public final static int drawable_i0 = 2131231065;

    public final static int drawable_i1 = 2131231391;

    public final static int drawable_j = 2131230849;

    public final static int drawable_j0 = 2131231066;

    public final static int drawable_j1 = 2131231393;

    public final static int drawable_k = 2131230850;

    public final static int drawable_k0 = 2131231068;

    public final static int drawable_k1 = 2131231406;

    public final static int drawable_l = 2131230851;

    public final static int drawable_l0 = 2131231069;

    public final static int drawable_l1 = 2131231407;

    public final static int drawable_m = 2131230852;

    public final static int drawable_m0 = 2131231081;

    public final static int drawable_m1 = 2131231408;

    public final static int drawable_n = 2131230853;

    public final static int drawable_n0 = 2131231091;

    public final static int drawable_n1 = 2131231409;

    public final static int drawable_o = 2131230858;

    public final static int drawable_o0 = 2131231102;

    public final static int drawable_o1 = 2131231410;

    public final static int drawable_p = 2131230873;

    public final static int drawable_p0 = 2131231106;

    public final static int drawable_p1 = 2131231419;

    public final static int drawable_q = 2131230877;

    public final static int drawable_q0 = 2131231107;

    public final static int drawable_q1 = 2131231420;

    public final static int drawable_r = 2131230878;

    public final static int drawable_r0 = 2131231120;

    public final static int drawable_r1 = 2131231421;

    public final static int drawable_s = 2131230879;

    public final static int drawable_s0 = 2131231121;

    public final static int drawable_s1 = 2131231430;

    public final static int drawable_t = 2131230938;

    public final static int drawable_t0 = 2131231123;

    public final static int drawable_t1 = 2131231464;

    public final static int drawable_u = 2131230954;

    public final static int drawable_u0 = 2131231127;

    public final static int drawable_u1 = 2131231465;

    public final static int drawable_v = 2131230958;

    public final static int drawable_v0 = 2131231128;

    public final static int drawable_v1 = 2131231466;

    public final static int drawable_w = 2131230959;

    public final static int drawable_w0 = 2131231132;

    public final static int drawable_w1 = 2131231467;

    public final static int drawable_x = 2131230960;

    public final static int drawable_x0 = 2131231133;

    public final static int drawable_x1 = 2131231476;

    public final static int drawable_y = 2131230962;

    public final static int drawable_y0 = 2131231136;

    public final static int drawable_z = 2131230967;

    public final static int drawable_z0 = 2131231143;

}
