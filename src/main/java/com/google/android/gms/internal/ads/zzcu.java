/*
 * Runs one fixed, straight-line pass of bitwise operations over the fields of a shared zzcl
 * object, which the constructor stores and method a reads and overwrites. Every value comes from
 * and goes back to those fields, combined only with AND, OR, XOR and AND-NOT, so each bit position
 * is computed on its own, with no carries or shifts between bits. Many fields serve briefly as
 * scratch values and are overwritten several times. Others, such as T, R, E, j, D, ac, m, A, e, J
 * and bb, take in new material by XOR and keep it in the shared object after the call. With no
 * branches or loops, the exact statement order is the algorithm: moving one line changes which
 * value of a field later lines read.
 */
package com.google.android.gms.internal.ads;

/**
 * Holds no state of its own beyond the reference, so two instances built on the same zzcl object
 * read and write the same fields, and their calls affect each other.
 */
final class zzcu implements zzcn {
    /**
     * The field is final, so an instance always works on the object it was built with, and every
     * write made in a is visible to any other holder of that object.
     */
    private final zzcl a;

    /**
     * Stores the reference as given, with no null check. A null argument is only detected when a
     * first reads a field, which throws a NullPointerException.
     */
    zzcu(zzcl state) {
        this.a = state;
    }

    @Override
    public final void a(byte[] input, byte[] data) {
        this.a.ap = this.a.ap & (~this.a.I);
        this.a.ap = this.a.bJ ^ this.a.ap;
        this.a.ap = this.a.bb | this.a.ap;
        this.a.ap = this.a.ar ^ this.a.ap;
        // am takes in the new ap and T takes in the new am, so T flips at exactly the bits where
        // this pass's ap and the old am differ.
        this.a.am = this.a.ap ^ this.a.am;
        this.a.T = this.a.am ^ this.a.T;
        this.a.bk = this.a.c | this.a.bk;
        this.a.bk = this.a.aQ ^ this.a.bk;
        this.a.bk = this.a.bk | this.a.I;
        this.a.bk = this.a.bW ^ this.a.bk;
        this.a.aS = this.a.bk ^ this.a.aS;
        this.a.aS = this.a.k & this.a.aS;
        this.a.aS = this.a.bL ^ this.a.aS;
        this.a.R = this.a.aS ^ this.a.R;
        // E takes in aA after aA has taken in bm. Every read of E from here until E is updated
        // again further down sees this value.
        this.a.aA = this.a.bm ^ this.a.aA;
        this.a.E = this.a.aA ^ this.a.E;
        // aA now holds E & a. Since a & ~(E & a) equals a & ~E, the masks below split ak and ac by
        // the bits of a inside and outside E. Example: a=1100 and E=1010 give aA=1000, and bW then
        // gets 0100.
        this.a.aA = this.a.E & this.a.a;
        this.a.bm = this.a.ak & (~this.a.aA);
        // aS and bL take the same product ak & aA because each is then changed in a different way:
        // bL is masked into ac at once, and aS is XORed with s later. One copy could not serve
        // both.
        this.a.aS = this.a.ak & this.a.aA;
        this.a.bL = this.a.ak & this.a.aA;
        this.a.bL = this.a.ac & (~this.a.bL);
        this.a.bk = this.a.ac & this.a.aA;
        this.a.bW = this.a.a & (~this.a.aA);
        // aQ, am and ap all start from ak & ~bW and then diverge. bW is overwritten with that same
        // product only after all three have read its old value, so this order must be kept.
        this.a.aQ = this.a.ak & (~this.a.bW);
        this.a.am = this.a.ak & (~this.a.bW);
        this.a.am = this.a.E ^ this.a.am;
        this.a.ap = this.a.ak & (~this.a.bW);
        this.a.ap = this.a.aA ^ this.a.ap;
        this.a.ap = this.a.ap | this.a.ac;
        this.a.bW = this.a.ak & (~this.a.bW);
        // ar and bJ read ce, ch, be and ah here, before those fields are reassigned further down.
        // Moving these steps past those reassignments would feed them the new values instead.
        this.a.ar = this.a.E | this.a.ce;
        this.a.ar = this.a.ch ^ this.a.ar;
        this.a.ar = this.a.ar ^ this.a.M;
        this.a.bJ = this.a.be & (~this.a.E);
        this.a.bJ = this.a.bJ & this.a.M;
        this.a.bJ = this.a.ch ^ this.a.bJ;
        this.a.bJ = this.a.bJ & (~this.a.g);
        this.a.bJ = this.a.ar ^ this.a.bJ;
        this.a.ar = this.a.ce & (~this.a.E);
        this.a.ar = this.a.ah ^ this.a.ar;
        this.a.ar = this.a.ar & this.a.M;
        // aT holds E | a for a short span. It seeds aJ, bh and cg, then is replaced by bm ^ ac and
        // later by E ^ a, so only this window can read the OR form.
        this.a.aT = this.a.E | this.a.a;
        this.a.aJ = this.a.ak & (~this.a.aT);
        this.a.aJ = this.a.aT ^ this.a.aJ;
        this.a.aJ = this.a.ac & (~this.a.aJ);
        this.a.bh = this.a.ak & this.a.aT;
        this.a.bh = this.a.E ^ this.a.bh;
        this.a.bk = this.a.bh ^ this.a.bk;
        this.a.bk = this.a.M | this.a.bk;
        this.a.bh = this.a.ac & this.a.bh;
        this.a.cg = this.a.aT | this.a.ac;
        this.a.bm = this.a.aT ^ this.a.bm;
        this.a.aT = this.a.bm ^ this.a.ac;
        // s = E & ~a. For example, E=1010 and a=1100 give s=0010. It feeds bW, bA, aS and bm
        // before it is masked by ak and XORed with E ^ a.
        this.a.s = this.a.E & (~this.a.a);
        this.a.bW = this.a.s ^ this.a.bW;
        this.a.bW = this.a.bW & (~this.a.ac);
        this.a.bW = this.a.bX ^ this.a.bW;
        this.a.bA = this.a.s ^ this.a.ak;
        this.a.bh = this.a.bA ^ this.a.bh;
        this.a.bA = this.a.s & (~this.a.ac);
        this.a.bA = this.a.bm ^ this.a.bA;
        this.a.bA = this.a.M | this.a.bA;
        this.a.aS = this.a.s ^ this.a.aS;
        this.a.bm = this.a.ak & this.a.s;
        this.a.bm = this.a.aA ^ this.a.bm;
        this.a.bm = this.a.ac & (~this.a.bm);
        this.a.bm = this.a.aS ^ this.a.bm;
        this.a.bm = this.a.bm & (~this.a.M);
        this.a.bm = this.a.aT ^ this.a.bm;
        this.a.s = this.a.ak & this.a.s;
        this.a.aT = this.a.E ^ this.a.a;
        this.a.s = this.a.aT ^ this.a.s;
        this.a.ap = this.a.s ^ this.a.ap;
        this.a.ap = this.a.ap & (~this.a.M);
        this.a.aS = this.a.ak & this.a.aT;
        this.a.aS = this.a.aA ^ this.a.aS;
        this.a.aV = this.a.ak & (~this.a.aT);
        this.a.aV = this.a.aA ^ this.a.aV;
        // These two steps reduce to ai & E, because ai ^ (ai & ~E) keeps only the bits of ai that
        // are also in E. The old aA (E & a) has no readers after this, so its field is reused.
        this.a.aA = this.a.ai & (~this.a.E);
        this.a.aA = this.a.ai ^ this.a.aA;
        this.a.aA = this.a.aA & this.a.M;
        this.a.aA = this.a.E ^ this.a.aA;
        // Masking by ~g and then XORing E back in forms a per-bit select. Where g is 1 the result
        // is E; where g is 0 it is ai & E & M. Example: g=1100, E=1010, ai & E & M=0010 gives 1010
        // & 1100 | 0010 = 1010. The result is then inverted and masked into o.
        this.a.aA = this.a.aA & (~this.a.g);
        this.a.aA = this.a.E ^ this.a.aA;
        this.a.aA = this.a.o & (~this.a.aA);
        // Recomputes a & ~E, the value bW held for a moment earlier, because bW has since been
        // overwritten.
        this.a.bR = this.a.a & (~this.a.E);
        this.a.bO = this.a.ak & this.a.bR;
        // bO (ak & bR) is read here as a mask of ac and is only folded into ac itself two steps
        // later, so the masked product must be taken first.
        this.a.ao = this.a.ac & (~this.a.bO);
        this.a.ao = this.a.am ^ this.a.ao;
        this.a.ao = this.a.M | this.a.ao;
        this.a.ao = this.a.bh ^ this.a.ao;
        this.a.bO = this.a.ac & this.a.bO;
        this.a.bO = this.a.aV ^ this.a.bO;
        // aV is computed as ak & bR twice because the XOR with aT in between replaces it. The
        // second copy becomes bR ^ (ak & bR), which is bR & ~ak.
        this.a.aV = this.a.ak & this.a.bR;
        this.a.aV = this.a.aT ^ this.a.aV;
        this.a.bL = this.a.aV ^ this.a.bL;
        this.a.bL = this.a.M | this.a.bL;
        this.a.aV = this.a.ak & this.a.bR;
        this.a.aV = this.a.bR ^ this.a.aV;
        this.a.aV = this.a.ac & this.a.aV;
        this.a.aV = this.a.s ^ this.a.aV;
        this.a.bA = this.a.aV ^ this.a.bA;
        this.a.bA = this.a.U & this.a.bA;
        this.a.bA = this.a.ao ^ this.a.bA;
        // br takes in bA, and the next three steps spread the new br into other fields: cf is ORed
        // with it, ay is cleared wherever br is set, and bA is rebuilt as br | cb.
        this.a.br = this.a.bA ^ this.a.br;
        this.a.cf = this.a.br | this.a.cf;
        this.a.ay = this.a.ay & (~this.a.br);
        this.a.bA = this.a.br | this.a.cb;
        this.a.ao = this.a.ac & this.a.bR;
        this.a.ao = this.a.bX ^ this.a.ao;
        this.a.ao = this.a.ao & (~this.a.M);
        this.a.ao = this.a.bO ^ this.a.ao;
        this.a.ao = this.a.U & (~this.a.ao);
        this.a.ao = this.a.bm ^ this.a.ao;
        // j takes in ao. From here on j and bE are combined in every two-input form (j & bE, j &
        // ~bE, bE ^ j, bE | j), each further masked by bl or aL.
        this.a.j = this.a.ao ^ this.a.j;
        this.a.ao = this.a.j & this.a.bE;
        this.a.bm = this.a.ao & (~this.a.bl);
        this.a.bO = this.a.ao & (~this.a.bl);
        this.a.bH = this.a.ao ^ this.a.bH;
        this.a.ao = this.a.j & (~this.a.bE);
        // bX = ao ^ (ao & ~bl) reduces to ao & bl. Example: ao=0110 and bl=0011 give ao & ~bl =
        // 0100 and bX = 0010.
        this.a.bX = this.a.ao & (~this.a.bl);
        this.a.bX = this.a.ao ^ this.a.bX;
        this.a.aV = this.a.ao ^ this.a.bl;
        this.a.s = this.a.aL & (~this.a.aV);
        this.a.aT = this.a.aL & this.a.aV;
        this.a.aT = this.a.bH ^ this.a.aT;
        this.a.ao = this.a.ao & this.a.aL;
        this.a.ao = this.a.bX ^ this.a.ao;
        this.a.bX = this.a.bE ^ this.a.j;
        this.a.bH = this.a.bX & (~this.a.aL);
        this.a.bV = this.a.bX ^ this.a.bV;
        this.a.bh = this.a.aL & this.a.bV;
        this.a.am = this.a.aL & (~this.a.bV);
        this.a.am = this.a.j ^ this.a.am;
        this.a.aw = this.a.bE | this.a.j;
        // aw & ~j equals bE & ~j, since aw is bE | j. The same value is computed again into bV
        // further down, because bu is reused in between.
        this.a.bu = this.a.aw & (~this.a.j);
        this.a.bN = this.a.aL | this.a.bu;
        this.a.bN = this.a.aV ^ this.a.bN;
        this.a.ci = this.a.bu ^ this.a.ci;
        this.a.bu = this.a.ci & this.a.aL;
        this.a.bu = this.a.j ^ this.a.bu;
        this.a.ci = this.a.ci & this.a.aL;
        this.a.bm = this.a.aw ^ this.a.bm;
        this.a.ci = this.a.bm ^ this.a.ci;
        // aI takes in aw and is then cleared where aL is set. Later it is ORed with aS and XORed
        // with bN, which depend on the state reached much further on.
        this.a.aI = this.a.aw ^ this.a.aI;
        this.a.aI = this.a.aI & (~this.a.aL);
        this.a.bm = this.a.j & (~this.a.bl);
        this.a.bm = this.a.bE ^ this.a.bm;
        this.a.bm = this.a.bm & (~this.a.aL);
        this.a.bm = this.a.bV ^ this.a.bm;
        this.a.bV = this.a.bE & (~this.a.j);
        this.a.bO = this.a.bV ^ this.a.bO;
        this.a.s = this.a.bO ^ this.a.s;
        this.a.bO = this.a.bV & (~this.a.bl);
        this.a.bO = this.a.aw ^ this.a.bO;
        this.a.bh = this.a.bO ^ this.a.bh;
        this.a.bH = this.a.bO ^ this.a.bH;
        this.a.bV = this.a.bV & (~this.a.bl);
        this.a.bV = this.a.j ^ this.a.bV;
        // cc takes in bV before bV is rebuilt as (aL | (j ^ bl)) ^ bX. This is why cc must be
        // updated here and not after.
        this.a.cc = this.a.bV ^ this.a.cc;
        this.a.bV = this.a.j ^ this.a.bl;
        this.a.bV = this.a.aL | this.a.bV;
        this.a.bV = this.a.bX ^ this.a.bV;
        this.a.aQ = this.a.bR ^ this.a.aQ;
        this.a.aQ = this.a.ac & this.a.aQ;
        this.a.aQ = this.a.aS ^ this.a.aQ;
        this.a.ap = this.a.aQ ^ this.a.ap;
        // These three steps form a per-bit select: where M is 1, aQ becomes bw, and where M is 0
        // it becomes E. Example: bw=1100, E=0011, M=0101 give bw ^ E = 1111, masked to 1010, and
        // aQ = 0110. The result is then ORed with g.
        this.a.aQ = this.a.bw ^ this.a.E;
        this.a.aQ = this.a.aQ & (~this.a.M);
        this.a.aQ = this.a.bw ^ this.a.aQ;
        this.a.aQ = this.a.g | this.a.aQ;
        this.a.bw = this.a.ai & (~this.a.E);
        this.a.an = this.a.bw ^ this.a.an;
        this.a.an = this.a.g | this.a.an;
        this.a.aS = this.a.bw & this.a.M;
        this.a.aS = this.a.ch ^ this.a.aS;
        this.a.aS = this.a.g | this.a.aS;
        this.a.aS = this.a.bw ^ this.a.aS;
        this.a.aS = this.a.o & this.a.aS;
        this.a.aS = this.a.bJ ^ this.a.aS;
        // aS is fixed here from bJ, o and H. It then drives ci, cc and a long run of masks built
        // from P, af and d. H is read before it is reassigned further down.
        this.a.aS = this.a.aS ^ this.a.H;
        this.a.ci = this.a.ci & (~this.a.aS);
        this.a.ci = this.a.bH ^ this.a.ci;
        this.a.bH = this.a.aS & (~this.a.P);
        this.a.bJ = this.a.af & this.a.bH;
        this.a.bH = this.a.bH ^ this.a.af;
        this.a.n = this.a.bH ^ this.a.n;
        this.a.cc = this.a.cc | this.a.aS;
        // bH is reused as P | aS. With af and d it yields several masks, and by = bH & ~aS reduces
        // to P & ~aS.
        this.a.bH = this.a.P | this.a.aS;
        this.a.bw = this.a.af & (~this.a.bH);
        this.a.bw = this.a.aS ^ this.a.bw;
        this.a.bw = this.a.bw & this.a.d;
        this.a.ch = this.a.af & this.a.bH;
        this.a.bR = this.a.af & (~this.a.bH);
        this.a.bX = this.a.d & (~this.a.bR);
        this.a.bX = this.a.by ^ this.a.bX;
        this.a.by = this.a.bH & (~this.a.aS);
        this.a.bO = this.a.bH ^ this.a.af;
        this.a.aw = this.a.d | this.a.bO;
        this.a.bB = this.a.bH ^ this.a.bB;
        this.a.bw = this.a.bB ^ this.a.bw;
        this.a.bB = this.a.aS & this.a.P;
        this.a.aV = this.a.d | this.a.bB;
        this.a.aW = this.a.bB ^ this.a.af;
        this.a.aW = this.a.aW ^ this.a.d;
        this.a.bI = this.a.aS & (~this.a.bB);
        this.a.bJ = this.a.bI ^ this.a.bJ;
        this.a.au = this.a.bI ^ this.a.au;
        this.a.au = this.a.d | this.a.au;
        this.a.au = this.a.af ^ this.a.au;
        this.a.bU = this.a.bI ^ this.a.bU;
        this.a.bI = this.a.d & (~this.a.bU);
        // bc = P ^ aS seeds ch, bZ and bU. It is then rebuilt from af & ~bc, so those three must
        // read it before that happens.
        this.a.bc = this.a.P ^ this.a.aS;
        this.a.ch = this.a.bc ^ this.a.ch;
        this.a.ch = this.a.d | this.a.ch;
        this.a.bZ = this.a.af & this.a.bc;
        this.a.bZ = this.a.bB ^ this.a.bZ;
        this.a.bZ = this.a.bZ & (~this.a.d);
        this.a.bZ = this.a.bU ^ this.a.bZ;
        this.a.bU = this.a.af & this.a.bc;
        this.a.bU = this.a.by ^ this.a.bU;
        this.a.bU = this.a.d & (~this.a.bU);
        this.a.bc = this.a.af & (~this.a.bc);
        this.a.bc = this.a.bH ^ this.a.bc;
        this.a.bc = this.a.d | this.a.bc;
        this.a.bc = this.a.bR ^ this.a.bc;
        // aB takes in aS, and both ch and bx take in the new aB. bx is read much later, when X
        // gates au.
        this.a.aB = this.a.aS ^ this.a.aB;
        this.a.ch = this.a.aB ^ this.a.ch;
        this.a.bx = this.a.aB ^ this.a.bx;
        this.a.bu = this.a.aS | this.a.bu;
        this.a.bu = this.a.ao ^ this.a.bu;
        this.a.ao = this.a.d & (~this.a.aS);
        this.a.ao = this.a.bJ ^ this.a.ao;
        this.a.s = this.a.s & (~this.a.aS);
        this.a.s = this.a.aT ^ this.a.s;
        this.a.am = this.a.am & (~this.a.aS);
        this.a.am = this.a.bV ^ this.a.am;
        // aS ^ (af & ~aS) equals aS | af, because the two terms share no set bits. Example:
        // aS=1100 and af=0110 give 1110.
        this.a.bV = this.a.af & (~this.a.aS);
        this.a.bV = this.a.aS ^ this.a.bV;
        this.a.bU = this.a.bV ^ this.a.bU;
        this.a.bV = this.a.d | this.a.bV;
        this.a.bh = this.a.bh & (~this.a.aS);
        this.a.bh = this.a.bm ^ this.a.bh;
        this.a.aI = this.a.aS | this.a.aI;
        this.a.aI = this.a.bN ^ this.a.aI;
        // ax and ah are read into bN here, before ah is overwritten with bN & M and ax with ax &
        // ~E. Both old values are needed only at this point.
        this.a.bN = this.a.ax & (~this.a.E);
        this.a.bN = this.a.ah ^ this.a.bN;
        this.a.ah = this.a.bN & this.a.M;
        this.a.at = this.a.bN ^ this.a.at;
        this.a.bN = this.a.be & (~this.a.E);
        this.a.bN = this.a.ce ^ this.a.bN;
        this.a.ah = this.a.bN ^ this.a.ah;
        this.a.ah = this.a.g | this.a.ah;
        this.a.ax = this.a.ax & (~this.a.E);
        this.a.ax = this.a.be ^ this.a.ax;
        this.a.ax = this.a.ax & this.a.M;
        // ce is reassigned to E ^ ak only after its earlier reads at the start of the pass. It
        // then feeds cg, bL and aJ.
        this.a.ce = this.a.E ^ this.a.ak;
        this.a.cg = this.a.ce ^ this.a.cg;
        this.a.bL = this.a.cg ^ this.a.bL;
        this.a.aJ = this.a.ce ^ this.a.aJ;
        this.a.bk = this.a.aJ ^ this.a.bk;
        this.a.bk = this.a.U & (~this.a.bk);
        this.a.bk = this.a.ap ^ this.a.bk;
        // l takes in ap ^ (U & ~(aJ ^ bk)), where bk holds the value built earlier in the pass.
        this.a.l = this.a.bk ^ this.a.l;
        // bk and ax both start from E | ai because each is next XORed with a different field (aO
        // or w). The OR is then computed a third time after ax is reused.
        this.a.bk = this.a.E | this.a.ai;
        this.a.bk = this.a.aO ^ this.a.bk;
        this.a.ar = this.a.bk ^ this.a.ar;
        this.a.ax = this.a.bk ^ this.a.ax;
        this.a.ah = this.a.ax ^ this.a.ah;
        this.a.ax = this.a.E | this.a.ai;
        this.a.ax = this.a.w ^ this.a.ax;
        this.a.ax = this.a.ax & (~this.a.M);
        this.a.ax = this.a.g | this.a.ax;
        this.a.ax = this.a.ar ^ this.a.ax;
        this.a.ax = this.a.o & (~this.a.ax);
        this.a.ar = this.a.E | this.a.be;
        this.a.ar = this.a.M & this.a.ar;
        this.a.ar = this.a.bN ^ this.a.ar;
        this.a.aQ = this.a.ar ^ this.a.aQ;
        this.a.aA = this.a.aQ ^ this.a.aA;
        // D takes in aA, and aA is reused at once as T ^ D. The masks that follow, such as T & ~D,
        // T & D and D & ~T, later gate ab.
        this.a.D = this.a.aA ^ this.a.D;
        this.a.aA = this.a.T ^ this.a.D;
        this.a.aR = this.a.D | this.a.aR;
        this.a.aR = this.a.av ^ this.a.aR;
        this.a.av = this.a.aR & (~this.a.br);
        this.a.aR = this.a.br & (~this.a.aR);
        this.a.bj = this.a.bj & (~this.a.D);
        this.a.bj = this.a.bg ^ this.a.bj;
        this.a.av = this.a.bj ^ this.a.av;
        this.a.I = this.a.av ^ this.a.I;
        this.a.aR = this.a.bj ^ this.a.aR;
        this.a.bT = this.a.aR ^ this.a.bT;
        this.a.bP = this.a.bP & (~this.a.D);
        this.a.bP = this.a.aH ^ this.a.bP;
        this.a.aH = this.a.bP & (~this.a.br);
        this.a.bP = this.a.br & (~this.a.bP);
        this.a.aR = this.a.T & (~this.a.D);
        this.a.bj = this.a.aR & (~this.a.L);
        this.a.av = this.a.aR & (~this.a.L);
        this.a.bg = this.a.T & this.a.D;
        // aQ = D & ~(T & D) reduces to D & ~T, and bN = (D | T) & ~D reduces to T & ~D. Example:
        // D=1100 and T=1010 give aQ=0100 and bN=0010.
        this.a.aQ = this.a.D & (~this.a.bg);
        this.a.ar = this.a.L | this.a.aQ;
        this.a.bN = this.a.D | this.a.T;
        this.a.bN = this.a.bN & (~this.a.D);
        this.a.bd = this.a.D | this.a.bd;
        this.a.bd = this.a.bq ^ this.a.bd;
        this.a.aH = this.a.bd ^ this.a.aH;
        // ak takes in aH. Every read of ak in this pass comes before this point.
        this.a.ak = this.a.aH ^ this.a.ak;
        this.a.bP = this.a.bd ^ this.a.bP;
        this.a.aa = this.a.bP ^ this.a.aa;
        this.a.bP = this.a.D & (~this.a.T);
        this.a.bs = this.a.E ^ this.a.bs;
        this.a.aq = this.a.bs ^ this.a.aq;
        this.a.aq = this.a.aq & (~this.a.M);
        this.a.aq = this.a.bW ^ this.a.aq;
        this.a.aq = this.a.U & this.a.aq;
        this.a.aq = this.a.bL ^ this.a.aq;
        // aj takes in aq. The block that follows combines aj with p, x, F, h and N and ends by
        // folding results into Y, ac and G.
        this.a.aj = this.a.aq ^ this.a.aj;
        this.a.aq = this.a.F | this.a.aj;
        this.a.bL = this.a.p & (~this.a.aj);
        this.a.bW = this.a.p & (~this.a.aj);
        this.a.bs = this.a.p & this.a.aj;
        this.a.bs = this.a.F & (~this.a.bs);
        this.a.bD = this.a.aj ^ this.a.bD;
        this.a.bd = this.a.aj & (~this.a.x);
        this.a.aH = this.a.p & this.a.bd;
        // Because bd is aj & ~x, aj & ~bd reduces to aj & x. Example: aj=1110 and x=0110 give
        // bd=1000 and bq=0110.
        this.a.bq = this.a.aj & (~this.a.bd);
        this.a.bk = this.a.F & (~this.a.bq);
        this.a.aO = this.a.p & (~this.a.bd);
        // bd ^ (p & ~bd) equals bd | p, because the two terms have no common bits.
        this.a.aO = this.a.bd ^ this.a.aO;
        this.a.ap = this.a.aj & this.a.x;
        this.a.aJ = this.a.ap ^ this.a.p;
        this.a.aq = this.a.aJ ^ this.a.aq;
        this.a.aJ = this.a.aJ & this.a.F;
        this.a.ce = this.a.p & this.a.aj;
        this.a.cg = this.a.p & (~this.a.aj);
        this.a.cg = this.a.cg & this.a.F;
        this.a.cg = this.a.bK ^ this.a.cg;
        this.a.cg = this.a.h & (~this.a.cg);
        this.a.bK = this.a.p & (~this.a.aj);
        this.a.bK = this.a.bd ^ this.a.bK;
        this.a.bd = this.a.p & this.a.aj;
        this.a.bd = this.a.ap ^ this.a.bd;
        this.a.bm = this.a.bd & this.a.F;
        this.a.aT = this.a.bd & (~this.a.F);
        this.a.aT = this.a.bd ^ this.a.aT;
        this.a.aT = this.a.h & this.a.aT;
        this.a.aT = this.a.N | this.a.aT;
        // bd gets p & aj here. It is XORed with bD only after bD has been set to x ^ aj, so these
        // two steps must stay in this order.
        this.a.bd = this.a.p & this.a.aj;
        this.a.bJ = this.a.p & (~this.a.aj);
        this.a.bJ = this.a.ap ^ this.a.bJ;
        this.a.bJ = this.a.bJ & this.a.F;
        this.a.bJ = this.a.bD ^ this.a.bJ;
        this.a.bJ = this.a.h & this.a.bJ;
        this.a.bD = this.a.x ^ this.a.aj;
        this.a.bd = this.a.bD ^ this.a.bd;
        this.a.bd = this.a.bd & (~this.a.F);
        this.a.bd = this.a.bK ^ this.a.bd;
        this.a.ap = this.a.p & (~this.a.bD);
        this.a.ap = this.a.ap & this.a.F;
        this.a.bL = this.a.bD ^ this.a.bL;
        this.a.bm = this.a.bL ^ this.a.bm;
        this.a.bm = this.a.h & this.a.bm;
        this.a.bm = this.a.aq ^ this.a.bm;
        this.a.aJ = this.a.bD ^ this.a.aJ;
        this.a.bG = this.a.aJ ^ this.a.bG;
        this.a.aJ = this.a.aj & (~this.a.bg);
        this.a.bD = this.a.x & (~this.a.aj);
        this.a.aq = this.a.F & (~this.a.bD);
        this.a.aq = this.a.bK ^ this.a.aq;
        this.a.aq = this.a.h & this.a.aq;
        this.a.bW = this.a.bD ^ this.a.bW;
        this.a.bK = this.a.F & (~this.a.bW);
        this.a.bK = this.a.bq ^ this.a.bK;
        this.a.aq = this.a.bK ^ this.a.aq;
        this.a.aq = this.a.aq & (~this.a.N);
        this.a.aq = this.a.bm ^ this.a.aq;
        // Y takes in aq. It is read again only once A and e are ready, to build masks of Y.
        this.a.Y = this.a.aq ^ this.a.Y;
        this.a.bW = this.a.F & (~this.a.bW);
        this.a.bW = this.a.aO ^ this.a.bW;
        this.a.cg = this.a.bW ^ this.a.cg;
        this.a.bW = this.a.bD | this.a.aj;
        this.a.ce = this.a.bW ^ this.a.ce;
        this.a.bs = this.a.ce ^ this.a.bs;
        this.a.bs = this.a.h & this.a.bs;
        this.a.bs = this.a.bk ^ this.a.bs;
        this.a.bs = this.a.bs | this.a.N;
        this.a.bs = this.a.bG ^ this.a.bs;
        this.a.bs = this.a.bs ^ this.a.C;
        this.a.aH = this.a.bW ^ this.a.aH;
        this.a.ap = this.a.aH ^ this.a.ap;
        this.a.bJ = this.a.ap ^ this.a.bJ;
        this.a.bJ = this.a.bJ & (~this.a.N);
        this.a.bJ = this.a.cg ^ this.a.bJ;
        // ac takes in bJ. Reads of ac after this point, with a further down, see the new value;
        // those at the top of the pass saw the old one.
        this.a.ac = this.a.bJ ^ this.a.ac;
        this.a.bJ = this.a.p & this.a.bD;
        this.a.bJ = this.a.bD ^ this.a.bJ;
        this.a.bJ = this.a.h & (~this.a.bJ);
        this.a.bJ = this.a.bd ^ this.a.bJ;
        this.a.aT = this.a.bJ ^ this.a.aT;
        // G takes in aT, which has been ORed with N. G is later combined with q and a.
        this.a.G = this.a.aT ^ this.a.G;
        this.a.be = this.a.be & (~this.a.E);
        this.a.be = this.a.ai ^ this.a.be;
        this.a.be = this.a.be & this.a.M;
        this.a.be = this.a.g | this.a.be;
        this.a.be = this.a.at ^ this.a.be;
        this.a.ax = this.a.be ^ this.a.ax;
        // ad takes in ax, and W is cleared at once wherever the new ad is set. aN becomes ad &
        // ~aN.
        this.a.ad = this.a.ax ^ this.a.ad;
        this.a.W = this.a.W & (~this.a.ad);
        this.a.aN = this.a.ad & (~this.a.aN);
        this.a.ax = this.a.E | this.a.ai;
        this.a.ax = this.a.M & (~this.a.ax);
        this.a.an = this.a.ax ^ this.a.an;
        this.a.an = this.a.o & this.a.an;
        this.a.an = this.a.ah ^ this.a.an;
        // Z takes in an, and bM takes in Z. The block that follows combines Z with f, B and br in
        // many masks that feed ay, cf, at, bA, ah, bW, bG, bJ and be.
        this.a.Z = this.a.an ^ this.a.Z;
        this.a.bM = this.a.Z ^ this.a.bM;
        this.a.an = this.a.f | this.a.Z;
        this.a.ah = this.a.B | this.a.an;
        this.a.ah = this.a.br | this.a.ah;
        this.a.an = this.a.B | this.a.an;
        this.a.ax = this.a.Z & (~this.a.f);
        this.a.be = this.a.ax & (~this.a.B);
        this.a.at = this.a.ax & (~this.a.br);
        this.a.aT = this.a.ax ^ this.a.B;
        this.a.aT = this.a.aT ^ this.a.br;
        // Z & ~(Z & ~f) reduces to Z & f. Example: Z=1110 and f=0101 give ax=1010 and bJ=0100.
        this.a.bJ = this.a.Z & (~this.a.ax);
        this.a.bd = this.a.br | this.a.bJ;
        this.a.bd = this.a.Z ^ this.a.bd;
        this.a.bD = this.a.bJ ^ this.a.B;
        this.a.bD = this.a.bD & (~this.a.br);
        this.a.bD = this.a.cb ^ this.a.bD;
        this.a.an = this.a.bJ ^ this.a.an;
        this.a.an = this.a.an & (~this.a.br);
        this.a.an = this.a.Z ^ this.a.an;
        this.a.bJ = this.a.ax & (~this.a.B);
        // ay takes in B | ax, on top of the clearing by br earlier in the pass.
        this.a.cb = this.a.B | this.a.ax;
        this.a.ay = this.a.cb ^ this.a.ay;
        this.a.cb = this.a.Z & (~this.a.B);
        this.a.cg = this.a.Z & this.a.f;
        this.a.ap = this.a.f ^ this.a.Z;
        this.a.aH = this.a.ap & (~this.a.B);
        this.a.aH = this.a.cg ^ this.a.aH;
        this.a.cf = this.a.aH ^ this.a.cf;
        this.a.aH = this.a.ap & (~this.a.B);
        this.a.aH = this.a.ax ^ this.a.aH;
        this.a.cb = this.a.ap ^ this.a.cb;
        this.a.cb = this.a.br | this.a.cb;
        this.a.ax = this.a.f & (~this.a.Z);
        this.a.cg = this.a.B | this.a.ax;
        this.a.cg = this.a.ap ^ this.a.cg;
        this.a.cb = this.a.cg ^ this.a.cb;
        this.a.cg = this.a.B | this.a.ax;
        this.a.cg = this.a.f ^ this.a.cg;
        this.a.bW = this.a.br | this.a.cg;
        this.a.at = this.a.cg ^ this.a.at;
        this.a.cg = this.a.ax | this.a.Z;
        this.a.bG = this.a.cg & (~this.a.B);
        this.a.bA = this.a.bG ^ this.a.bA;
        this.a.ah = this.a.bG ^ this.a.ah;
        this.a.bG = this.a.cg & (~this.a.B);
        this.a.bG = this.a.Z ^ this.a.bG;
        this.a.bW = this.a.bG ^ this.a.bW;
        this.a.bG = this.a.cg & (~this.a.B);
        this.a.bG = this.a.ap ^ this.a.bG;
        this.a.bG = this.a.br | this.a.bG;
        this.a.bJ = this.a.cg ^ this.a.bJ;
        this.a.bG = this.a.bJ ^ this.a.bG;
        this.a.bJ = this.a.ax & (~this.a.B);
        this.a.bJ = this.a.ap ^ this.a.bJ;
        this.a.bJ = this.a.br | this.a.bJ;
        this.a.bJ = this.a.bM ^ this.a.bJ;
        this.a.be = this.a.ax ^ this.a.be;
        this.a.be = this.a.be ^ this.a.br;
        // b, z and H are read here in their incoming state, before each is reassigned from m
        // below. The chain updates aC and then m.
        this.a.b = this.a.r & (~this.a.b);
        this.a.z = this.a.b & (~this.a.z);
        this.a.z = this.a.H & (~this.a.z);
        this.a.aC = this.a.z ^ this.a.aC;
        this.a.aC = this.a.aC | this.a.al;
        this.a.aC = this.a.aZ ^ this.a.aC;
        // m takes in aC, and the following steps combine m with e, bi, bQ, u, K and C. m takes in
        // another value later, after al has been set.
        this.a.m = this.a.aC ^ this.a.m;
        this.a.aC = this.a.m & (~this.a.aX);
        this.a.aC = this.a.aC & (~this.a.K);
        this.a.aZ = this.a.m & this.a.e;
        this.a.aZ = this.a.u ^ this.a.aZ;
        this.a.z = this.a.e ^ this.a.m;
        // H = bi ^ (m & ~bi) reduces to bi | m before it is ORed with K.
        this.a.H = this.a.m & (~this.a.bi);
        this.a.H = this.a.bi ^ this.a.H;
        this.a.H = this.a.H | this.a.K;
        this.a.b = this.a.m & this.a.e;
        this.a.b = this.a.as ^ this.a.b;
        this.a.as = this.a.m & (~this.a.bQ);
        this.a.as = this.a.bi ^ this.a.as;
        this.a.r = this.a.as | this.a.K;
        this.a.r = this.a.z ^ this.a.r;
        this.a.as = this.a.as | this.a.K;
        this.a.as = this.a.b ^ this.a.as;
        this.a.as = this.a.C | this.a.as;
        this.a.b = this.a.m & (~this.a.u);
        this.a.b = this.a.aU ^ this.a.b;
        this.a.H = this.a.b ^ this.a.H;
        this.a.ba = this.a.m & this.a.ba;
        this.a.ba = this.a.K | this.a.ba;
        this.a.b = this.a.m & (~this.a.e);
        this.a.b = this.a.bQ ^ this.a.b;
        this.a.ba = this.a.b ^ this.a.ba;
        this.a.as = this.a.ba ^ this.a.as;
        this.a.bz = this.a.m & (~this.a.bz);
        this.a.bz = this.a.aX ^ this.a.bz;
        this.a.aC = this.a.bz ^ this.a.aC;
        this.a.bz = this.a.m & (~this.a.bQ);
        this.a.bz = this.a.bz & (~this.a.K);
        this.a.bz = this.a.aZ ^ this.a.bz;
        this.a.bz = this.a.bz & (~this.a.C);
        this.a.bz = this.a.r ^ this.a.bz;
        this.a.bQ = this.a.m & this.a.bQ;
        this.a.bQ = this.a.bi ^ this.a.bQ;
        this.a.az = this.a.bQ ^ this.a.az;
        this.a.az = this.a.C | this.a.az;
        this.a.az = this.a.H ^ this.a.az;
        this.a.H = this.a.ag & (~this.a.az);
        this.a.H = this.a.as ^ this.a.H;
        // al takes in H. It then combines with F, N, ad and V in many masks that feed W, bu, am,
        // i, k and ai.
        this.a.al = this.a.H ^ this.a.al;
        this.a.H = this.a.F & (~this.a.al);
        this.a.bi = this.a.N & (~this.a.H);
        this.a.r = this.a.H ^ this.a.N;
        this.a.r = this.a.r & (~this.a.ad);
        this.a.aZ = this.a.N & this.a.H;
        this.a.aZ = this.a.aZ & (~this.a.ad);
        this.a.aZ = this.a.H ^ this.a.aZ;
        this.a.aX = this.a.F & (~this.a.H);
        this.a.ba = this.a.N & (~this.a.aX);
        this.a.ba = this.a.aX ^ this.a.ba;
        this.a.aX = this.a.N & (~this.a.aX);
        this.a.aX = this.a.ad | this.a.aX;
        this.a.b = this.a.N & (~this.a.H);
        // aU = al ^ F is used in three ways: masked by N, XORed with N, and negated into N, before
        // aU is rebuilt from al & F.
        this.a.aU = this.a.al ^ this.a.F;
        this.a.z = this.a.N & this.a.aU;
        this.a.z = this.a.H ^ this.a.z;
        this.a.bM = this.a.N & this.a.aU;
        this.a.ap = this.a.aU ^ this.a.N;
        this.a.ap = this.a.ap & (~this.a.ad);
        this.a.bi = this.a.aU ^ this.a.bi;
        this.a.aX = this.a.bi ^ this.a.aX;
        this.a.aU = this.a.N & (~this.a.aU);
        this.a.aU = this.a.H ^ this.a.aU;
        this.a.W = this.a.aU ^ this.a.W;
        this.a.W = this.a.V & (~this.a.W);
        this.a.aU = this.a.al & this.a.F;
        this.a.aU = this.a.N & this.a.aU;
        this.a.aU = this.a.F ^ this.a.aU;
        this.a.aU = this.a.ad | this.a.aU;
        this.a.H = this.a.N & (~this.a.al);
        this.a.aU = this.a.H ^ this.a.aU;
        this.a.bu = this.a.al & (~this.a.bu);
        this.a.bu = this.a.am ^ this.a.bu;
        this.a.m = this.a.bu ^ this.a.m;
        this.a.ci = this.a.ci & (~this.a.al);
        this.a.ci = this.a.aI ^ this.a.ci;
        // E takes in ci. Every read of E after this point, including those with ai and w, sees the
        // new value.
        this.a.E = this.a.ci ^ this.a.E;
        this.a.ci = this.a.al | this.a.F;
        this.a.bo = this.a.ci ^ this.a.bo;
        this.a.bu = this.a.ad & (~this.a.bo);
        this.a.bu = this.a.ba ^ this.a.bu;
        this.a.bu = this.a.V & (~this.a.bu);
        this.a.bo = this.a.ad | this.a.bo;
        this.a.am = this.a.ad & (~this.a.ci);
        this.a.am = this.a.bi ^ this.a.am;
        this.a.am = this.a.V & this.a.am;
        this.a.bi = this.a.N & this.a.al;
        this.a.bh = this.a.al & (~this.a.bh);
        this.a.bh = this.a.aI ^ this.a.bh;
        this.a.A = this.a.bh ^ this.a.A;
        this.a.bh = this.a.Y & this.a.A;
        this.a.aI = this.a.I ^ this.a.A;
        this.a.H = this.a.I & this.a.A;
        this.a.cg = this.a.I & (~this.a.A);
        // A | (I & ~A) equals A | I, the same value aO gets two steps later.
        this.a.bk = this.a.A | this.a.cg;
        this.a.ce = this.a.A & (~this.a.I);
        this.a.aO = this.a.A | this.a.I;
        this.a.aq = this.a.N & (~this.a.al);
        this.a.aq = this.a.al ^ this.a.aq;
        this.a.bm = this.a.aq & (~this.a.ad);
        this.a.cc = this.a.al & this.a.cc;
        this.a.cc = this.a.s ^ this.a.cc;
        this.a.O = this.a.cc ^ this.a.O;
        this.a.bt = this.a.al ^ this.a.bt;
        this.a.aN = this.a.bt ^ this.a.aN;
        this.a.ap = this.a.bt ^ this.a.ap;
        this.a.ap = this.a.V & this.a.ap;
        this.a.ap = this.a.aN ^ this.a.ap;
        this.a.aN = this.a.al & (~this.a.F);
        this.a.bM = this.a.aN ^ this.a.bM;
        this.a.r = this.a.bM ^ this.a.r;
        this.a.W = this.a.r ^ this.a.W;
        this.a.bv = this.a.aN ^ this.a.bv;
        this.a.bv = this.a.bv & (~this.a.ad);
        this.a.bv = this.a.z ^ this.a.bv;
        this.a.bv = this.a.V & this.a.bv;
        this.a.bv = this.a.aZ ^ this.a.bv;
        this.a.bv = this.a.aL | this.a.bv;
        this.a.bi = this.a.aN ^ this.a.bi;
        this.a.bi = this.a.V & (~this.a.bi);
        this.a.bi = this.a.aX ^ this.a.bi;
        this.a.bv = this.a.bi ^ this.a.bv;
        // i takes in bv, which is built from bi and from aL ORed with the V-gated chain above.
        this.a.i = this.a.bv ^ this.a.i;
        this.a.bv = this.a.N & this.a.aN;
        this.a.bv = this.a.aN ^ this.a.bv;
        this.a.bv = this.a.bv & (~this.a.ad);
        this.a.bv = this.a.ci ^ this.a.bv;
        this.a.bu = this.a.bv ^ this.a.bu;
        this.a.bu = this.a.bu & (~this.a.aL);
        this.a.bu = this.a.W ^ this.a.bu;
        this.a.bu = this.a.bu ^ this.a.ag;
        this.a.b = this.a.aN ^ this.a.b;
        this.a.bm = this.a.b ^ this.a.bm;
        this.a.am = this.a.bm ^ this.a.am;
        this.a.aN = this.a.F | this.a.aN;
        this.a.bm = this.a.aN ^ this.a.N;
        this.a.bm = this.a.bm & (~this.a.ad);
        this.a.bm = this.a.aq ^ this.a.bm;
        this.a.bm = this.a.V & (~this.a.bm);
        this.a.bm = this.a.aU ^ this.a.bm;
        this.a.bm = this.a.aL | this.a.bm;
        this.a.bm = this.a.ap ^ this.a.bm;
        // ai takes in bm. bm is then reused as ai ^ (E | ai), which equals E & ~ai, while ap, aq
        // and W each take ai & ~E.
        this.a.ai = this.a.bm ^ this.a.ai;
        this.a.bm = this.a.E | this.a.ai;
        this.a.bm = this.a.ai ^ this.a.bm;
        this.a.ap = this.a.ai & (~this.a.E);
        this.a.aU = this.a.ai & (~this.a.bs);
        this.a.aq = this.a.ai & (~this.a.E);
        this.a.b = this.a.E | this.a.ai;
        this.a.W = this.a.ai & (~this.a.E);
        this.a.aN = this.a.N & this.a.aN;
        this.a.aN = this.a.ci ^ this.a.aN;
        this.a.bo = this.a.aN ^ this.a.bo;
        this.a.bo = this.a.V & this.a.bo;
        this.a.aN = this.a.ad | this.a.aN;
        this.a.aN = this.a.ba ^ this.a.aN;
        this.a.bo = this.a.aN ^ this.a.bo;
        this.a.bo = this.a.bo & (~this.a.aL);
        this.a.bo = this.a.am ^ this.a.bo;
        // k takes in bo. The new k then masks the c and bb products below.
        this.a.k = this.a.bo ^ this.a.k;
        this.a.az = this.a.az & (~this.a.ag);
        this.a.az = this.a.as ^ this.a.az;
        // ab takes in az and is combined with D, T, L, bg, bP, aA and aQ. The results reach c, e,
        // q and w.
        this.a.ab = this.a.az ^ this.a.ab;
        this.a.az = this.a.D ^ this.a.ab;
        this.a.az = this.a.az & (~this.a.L);
        this.a.as = this.a.ab & this.a.bg;
        this.a.as = this.a.as & (~this.a.L);
        this.a.bo = this.a.ab & this.a.bP;
        this.a.bo = this.a.aA ^ this.a.bo;
        this.a.bo = this.a.bo & (~this.a.L);
        this.a.am = this.a.ab & this.a.aA;
        this.a.am = this.a.aA ^ this.a.am;
        this.a.aN = this.a.ab & (~this.a.D);
        this.a.aN = this.a.aN & this.a.L;
        this.a.ba = this.a.ab & (~this.a.T);
        this.a.bj = this.a.ba ^ this.a.bj;
        this.a.bj = this.a.aj & this.a.bj;
        this.a.ba = this.a.ab & (~this.a.T);
        this.a.ba = this.a.aQ ^ this.a.ba;
        this.a.bo = this.a.ba ^ this.a.bo;
        this.a.bj = this.a.bo ^ this.a.bj;
        this.a.bj = this.a.bj | this.a.h;
        this.a.bo = this.a.aR ^ this.a.ab;
        this.a.bo = this.a.bo ^ this.a.L;
        this.a.ba = this.a.ab & (~this.a.D);
        this.a.ba = this.a.D ^ this.a.ba;
        this.a.ci = this.a.ba & (~this.a.L);
        this.a.ci = this.a.aA ^ this.a.ci;
        this.a.ba = this.a.L | this.a.ba;
        this.a.ba = this.a.ab ^ this.a.ba;
        this.a.ba = this.a.aj & this.a.ba;
        this.a.ba = this.a.ci ^ this.a.ba;
        this.a.bj = this.a.ba ^ this.a.bj;
        // c takes in bj and is then masked against bT, cg, aI and ce. bj, ba and bv each take c &
        // ~bT because they diverge afterwards.
        this.a.c = this.a.bj ^ this.a.c;
        this.a.bj = this.a.c & (~this.a.bT);
        this.a.ba = this.a.c & (~this.a.bT);
        this.a.ci = this.a.cg & this.a.c;
        this.a.ci = this.a.k | this.a.ci;
        this.a.bv = this.a.c & (~this.a.bT);
        this.a.bv = this.a.c ^ this.a.bv;
        this.a.bi = this.a.aI & (~this.a.c);
        this.a.aX = this.a.c & (~this.a.ce);
        this.a.aX = this.a.aX & (~this.a.k);
        this.a.aZ = this.a.ab & (~this.a.D);
        this.a.aZ = this.a.bg ^ this.a.aZ;
        this.a.av = this.a.aZ ^ this.a.av;
        this.a.av = this.a.aj & this.a.av;
        this.a.aZ = this.a.ab & this.a.bg;
        this.a.aZ = this.a.aA ^ this.a.aZ;
        this.a.z = this.a.ab & this.a.T;
        this.a.aN = this.a.z ^ this.a.aN;
        this.a.aN = this.a.aj & this.a.aN;
        this.a.aN = this.a.as ^ this.a.aN;
        this.a.aN = this.a.h | this.a.aN;
        this.a.z = this.a.L | this.a.z;
        this.a.z = this.a.am ^ this.a.z;
        this.a.av = this.a.z ^ this.a.av;
        this.a.aR = this.a.ab & this.a.aR;
        this.a.aR = this.a.D ^ this.a.aR;
        this.a.ar = this.a.aR ^ this.a.ar;
        this.a.ar = this.a.aj & (~this.a.ar);
        this.a.bP = this.a.bP ^ this.a.ab;
        this.a.aR = this.a.ab & (~this.a.bg);
        this.a.aR = this.a.bN ^ this.a.aR;
        this.a.aR = this.a.L & (~this.a.aR);
        this.a.aR = this.a.aZ ^ this.a.aR;
        this.a.aJ = this.a.aR ^ this.a.aJ;
        this.a.aN = this.a.aJ ^ this.a.aN;
        // e takes in aN. The following steps build masks of e, A and Y.
        this.a.e = this.a.aN ^ this.a.e;
        this.a.aN = this.a.m & this.a.e;
        this.a.aJ = this.a.e & this.a.A;
        this.a.aR = this.a.Y & this.a.aJ;
        this.a.bh = this.a.aJ ^ this.a.bh;
        this.a.bN = this.a.e & (~this.a.A);
        // e & ~(e & ~A) reduces to e & A, which is stored in z.
        this.a.z = this.a.e & (~this.a.bN);
        this.a.am = this.a.Y & (~this.a.z);
        this.a.as = this.a.Y & (~this.a.bN);
        this.a.r = this.a.Y & this.a.bN;
        this.a.bM = this.a.Y & this.a.bN;
        this.a.bt = this.a.Y & this.a.bN;
        this.a.bt = this.a.A ^ this.a.bt;
        this.a.aR = this.a.bN ^ this.a.aR;
        this.a.cc = this.a.Y & this.a.bN;
        this.a.bN = this.a.Y & (~this.a.bN);
        this.a.bN = this.a.A ^ this.a.bN;
        this.a.s = this.a.Y & (~this.a.e);
        this.a.s = this.a.e ^ this.a.s;
        this.a.bK = this.a.A ^ this.a.e;
        this.a.as = this.a.bK ^ this.a.as;
        this.a.bq = this.a.Y & (~this.a.bK);
        this.a.bq = this.a.aJ ^ this.a.bq;
        this.a.aJ = this.a.Y & this.a.bK;
        this.a.aJ = this.a.z ^ this.a.aJ;
        this.a.z = this.a.A | this.a.e;
        this.a.cc = this.a.z ^ this.a.cc;
        this.a.am = this.a.z ^ this.a.am;
        this.a.bL = this.a.Y & (~this.a.e);
        this.a.bL = this.a.bK ^ this.a.bL;
        this.a.aB = this.a.Y & (~this.a.e);
        this.a.aB = this.a.z ^ this.a.aB;
        this.a.z = this.a.A & (~this.a.e);
        this.a.bR = this.a.Y & this.a.z;
        this.a.bM = this.a.z ^ this.a.bM;
        this.a.bH = this.a.z | this.a.e;
        this.a.by = this.a.Y & this.a.bH;
        this.a.by = this.a.bK ^ this.a.by;
        this.a.bB = this.a.Y & this.a.bH;
        this.a.bB = this.a.A ^ this.a.bB;
        this.a.bY = this.a.ab & (~this.a.aQ);
        this.a.bY = this.a.aA ^ this.a.bY;
        this.a.bY = this.a.L | this.a.bY;
        this.a.bY = this.a.aZ ^ this.a.bY;
        this.a.ar = this.a.bY ^ this.a.ar;
        this.a.ar = this.a.ar & (~this.a.h);
        this.a.ar = this.a.av ^ this.a.ar;
        // q takes in ar. ar then becomes G ^ (q & ~G), which equals G | q. Example: G=1100 and
        // q=1010 give 1110.
        this.a.q = this.a.ar ^ this.a.q;
        this.a.ar = this.a.q & (~this.a.G);
        this.a.ar = this.a.G ^ this.a.ar;
        this.a.av = this.a.q & (~this.a.G);
        this.a.bY = this.a.G ^ this.a.q;
        this.a.aZ = this.a.q & this.a.G;
        this.a.aQ = this.a.ab & (~this.a.aQ);
        this.a.aQ = this.a.bg ^ this.a.aQ;
        this.a.az = this.a.aQ ^ this.a.az;
        this.a.aQ = this.a.aj & (~this.a.az);
        this.a.aQ = this.a.bo ^ this.a.aQ;
        this.a.az = this.a.aj & this.a.az;
        this.a.bo = this.a.T ^ this.a.ab;
        this.a.bo = this.a.bo & (~this.a.L);
        this.a.bo = this.a.bP ^ this.a.bo;
        this.a.az = this.a.bo ^ this.a.az;
        this.a.az = this.a.az & (~this.a.h);
        this.a.az = this.a.aQ ^ this.a.az;
        // w takes in az. It is then combined with ai and the new E into aQ, bP, bg, aA, bC, aq,
        // aE, aD, aY, ae, bp and az.
        this.a.w = this.a.az ^ this.a.w;
        this.a.az = this.a.ai | this.a.w;
        this.a.W = this.a.az ^ this.a.W;
        this.a.aQ = this.a.az & (~this.a.ai);
        this.a.aQ = this.a.E | this.a.aQ;
        this.a.bo = this.a.w & this.a.ai;
        this.a.bP = this.a.E | this.a.bo;
        this.a.bP = this.a.az ^ this.a.bP;
        this.a.bg = this.a.E | this.a.bo;
        this.a.aA = this.a.ai & (~this.a.bo);
        this.a.bC = this.a.aA ^ this.a.E;
        this.a.aq = this.a.w ^ this.a.aq;
        this.a.aE = this.a.w ^ this.a.ai;
        this.a.aD = this.a.E | this.a.aE;
        this.a.aD = this.a.bo ^ this.a.aD;
        this.a.aY = this.a.aE & (~this.a.E);
        this.a.aY = this.a.az ^ this.a.aY;
        this.a.az = this.a.w & (~this.a.ai);
        this.a.bg = this.a.az ^ this.a.bg;
        this.a.ae = this.a.az & (~this.a.E);
        this.a.ae = this.a.ai ^ this.a.ae;
        this.a.bp = this.a.az & (~this.a.E);
        this.a.az = this.a.az & (~this.a.E);
        this.a.az = this.a.aE ^ this.a.az;
        this.a.aK = this.a.bQ ^ this.a.aK;
        this.a.aK = this.a.C | this.a.aK;
        this.a.aK = this.a.aC ^ this.a.aK;
        this.a.aC = this.a.ag & (~this.a.aK);
        this.a.aC = this.a.bz ^ this.a.aC;
        // X takes in aC. It then gates bI, au, bU, bO, aw, bZ, n and bV by OR or AND-NOT, and the
        // results reach o, a, K and bb.
        this.a.X = this.a.aC ^ this.a.X;
        this.a.bI = this.a.X | this.a.bI;
        this.a.bI = this.a.aV ^ this.a.bI;
        this.a.bI = this.a.bE | this.a.bI;
        this.a.au = this.a.X | this.a.au;
        this.a.au = this.a.bx ^ this.a.au;
        this.a.bU = this.a.X | this.a.bU;
        this.a.bU = this.a.ao ^ this.a.bU;
        this.a.bU = this.a.bU & (~this.a.bE);
        this.a.bO = this.a.bO & (~this.a.X);
        this.a.bO = this.a.aW ^ this.a.bO;
        this.a.aw = this.a.X | this.a.aw;
        this.a.aw = this.a.bc ^ this.a.aw;
        this.a.aw = this.a.bE | this.a.aw;
        this.a.aw = this.a.bO ^ this.a.aw;
        // o takes in aw, and aw is reused at once as o | E.
        this.a.o = this.a.aw ^ this.a.o;
        this.a.aw = this.a.o | this.a.E;
        this.a.bO = this.a.b & (~this.a.o);
        this.a.bZ = this.a.X | this.a.bZ;
        this.a.bZ = this.a.ch ^ this.a.bZ;
        this.a.bI = this.a.bZ ^ this.a.bI;
        // a takes in bI. The masks of ac against a below use this new a.
        this.a.a = this.a.bI ^ this.a.a;
        this.a.bI = this.a.G & (~this.a.a);
        this.a.bI = this.a.i & (~this.a.bI);
        this.a.bZ = this.a.ac & (~this.a.a);
        this.a.ch = this.a.ac & (~this.a.a);
        this.a.bc = this.a.ac & this.a.a;
        this.a.aW = this.a.ac & this.a.a;
        this.a.aW = this.a.E & (~this.a.aW);
        this.a.ao = this.a.ac & (~this.a.a);
        this.a.av = this.a.a & this.a.av;
        this.a.bY = this.a.bY & (~this.a.a);
        this.a.bx = this.a.ac & (~this.a.a);
        this.a.bx = this.a.bx & this.a.E;
        this.a.aV = this.a.ac & (~this.a.a);
        this.a.n = this.a.n & (~this.a.X);
        this.a.n = this.a.bX ^ this.a.n;
        this.a.n = this.a.bE | this.a.n;
        this.a.n = this.a.au ^ this.a.n;
        this.a.K = this.a.n ^ this.a.K;
        this.a.bV = this.a.bV & (~this.a.X);
        this.a.bV = this.a.bw ^ this.a.bV;
        this.a.bU = this.a.bV ^ this.a.bU;
        // bb takes in bU. The block then mixes bb with ce, I, bk, aO, aI and A, masked by c and k.
        this.a.bb = this.a.bU ^ this.a.bb;
        this.a.bU = this.a.bb & this.a.ce;
        this.a.bU = this.a.bU & (~this.a.c);
        this.a.bV = this.a.ce ^ this.a.bb;
        this.a.bV = this.a.c | this.a.bV;
        this.a.bw = this.a.bb & this.a.I;
        this.a.bw = this.a.H ^ this.a.bw;
        this.a.H = this.a.bw & (~this.a.c);
        this.a.n = this.a.bb & this.a.bk;
        this.a.n = this.a.c | this.a.n;
        this.a.au = this.a.bb & (~this.a.aO);
        this.a.au = this.a.aI ^ this.a.au;
        this.a.bi = this.a.au ^ this.a.bi;
        this.a.bi = this.a.bi & (~this.a.k);
        this.a.bi = this.a.bU ^ this.a.bi;
        this.a.bU = this.a.bb & (~this.a.I);
        this.a.bU = this.a.aI ^ this.a.bU;
        this.a.n = this.a.bU ^ this.a.n;
        this.a.bU = this.a.bb & this.a.I;
        this.a.bU = this.a.I ^ this.a.bU;
        this.a.bU = this.a.c | this.a.bU;
        this.a.cg = this.a.bb & this.a.cg;
        this.a.bV = this.a.cg ^ this.a.bV;
        this.a.bV = this.a.bV | this.a.k;
        this.a.cg = this.a.bb & this.a.I;
        this.a.cg = this.a.ce ^ this.a.cg;
        this.a.cg = this.a.cg & (~this.a.c);
        this.a.cg = this.a.bw ^ this.a.cg;
        this.a.cg = this.a.cg & (~this.a.k);
        this.a.cg = this.a.n ^ this.a.cg;
        this.a.n = this.a.c | this.a.bb;
        this.a.n = this.a.k & this.a.n;
        this.a.bw = this.a.bb & (~this.a.aI);
        this.a.bw = this.a.I ^ this.a.bw;
        this.a.bX = this.a.c | this.a.bw;
        this.a.aC = this.a.bb & (~this.a.I);
        this.a.aC = this.a.c | this.a.aC;
        this.a.aC = this.a.bw ^ this.a.aC;
        this.a.aO = this.a.bb & (~this.a.aO);
        this.a.aO = this.a.ce ^ this.a.aO;
        this.a.bw = this.a.bb & this.a.ce;
        this.a.bw = this.a.A ^ this.a.bw;
        this.a.bw = this.a.c | this.a.bw;
        this.a.bw = this.a.au ^ this.a.bw;
        this.a.aX = this.a.bw ^ this.a.aX;
        this.a.bw = this.a.bb & (~this.a.A);
        this.a.bw = this.a.aI ^ this.a.bw;
        this.a.bU = this.a.bw ^ this.a.bU;
        this.a.n = this.a.bU ^ this.a.n;
        this.a.bU = this.a.k | this.a.bU;
        this.a.bU = this.a.aC ^ this.a.bU;
        this.a.H = this.a.bw ^ this.a.H;
        this.a.H = this.a.H | this.a.k;
        this.a.H = this.a.aO ^ this.a.H;
        this.a.aO = this.a.bb & (~this.a.ce);
        this.a.aO = this.a.I ^ this.a.aO;
        this.a.aO = this.a.aO & (~this.a.c);
        this.a.bV = this.a.aO ^ this.a.bV;
        this.a.bk = this.a.bb & this.a.bk;
        this.a.bk = this.a.ce ^ this.a.bk;
        this.a.bX = this.a.bk ^ this.a.bX;
        this.a.ci = this.a.bX ^ this.a.ci;
        this.a.ag = this.a.aK & (~this.a.ag);
        this.a.ag = this.a.bz ^ this.a.ag;
        // J takes in ag. cf, an, ax, cb and the chain built from t, B, af and d all read this new
        // J.
        this.a.J = this.a.ag ^ this.a.J;
        this.a.cf = this.a.J | this.a.cf;
        this.a.cf = this.a.bD ^ this.a.cf;
        this.a.cf = this.a.cf & this.a.R;
        this.a.an = this.a.an & (~this.a.J);
        this.a.an = this.a.be ^ this.a.an;
        this.a.ax = this.a.J | this.a.ax;
        this.a.ax = this.a.aT ^ this.a.ax;
        this.a.aT = this.a.t & (~this.a.J);
        // t & ~(t & ~J) reduces to t & J.
        this.a.be = this.a.t & (~this.a.aT);
        this.a.bD = this.a.d | this.a.be;
        this.a.ag = this.a.B | this.a.be;
        this.a.be = this.a.B | this.a.be;
        this.a.be = this.a.af & this.a.be;
        this.a.bz = this.a.aT & (~this.a.B);
        this.a.bz = this.a.aT ^ this.a.bz;
        this.a.bz = this.a.af & this.a.bz;
        this.a.cb = this.a.cb & (~this.a.J);
        this.a.cb = this.a.bW ^ this.a.cb;
        this.a.cf = this.a.cb ^ this.a.cf;
        // g takes in cf. cf is then rebuilt as bs ^ (g | bs), which equals g & ~bs.
        this.a.g = this.a.cf ^ this.a.g;
        this.a.cf = this.a.g | this.a.bs;
        this.a.cf = this.a.bs ^ this.a.cf;
        this.a.cb = this.a.cf & this.a.ai;
        this.a.cf = this.a.cf & this.a.ai;
        this.a.bW = this.a.ai & (~this.a.g);
        this.a.bW = this.a.aa & (~this.a.bW);
        this.a.aK = this.a.g | this.a.bs;
        this.a.bX = this.a.aK & (~this.a.ai);
        this.a.aK = this.a.ai | this.a.aK;
        this.a.bk = this.a.J ^ this.a.B;
        this.a.bk = this.a.af & this.a.bk;
        this.a.ce = this.a.J & (~this.a.B);
        this.a.ce = this.a.t ^ this.a.ce;
        this.a.ce = this.a.af & (~this.a.ce);
        this.a.ce = this.a.t ^ this.a.ce;
        this.a.ce = this.a.d | this.a.ce;
        this.a.ce = this.a.bz ^ this.a.ce;
        this.a.ce = this.a.ce & (~this.a.l);
        this.a.bA = this.a.J | this.a.bA;
        this.a.bA = this.a.ah ^ this.a.bA;
        this.a.bA = this.a.R & (~this.a.bA);
        this.a.bA = this.a.an ^ this.a.bA;
        // bF takes in bA. It then masks bV, aX, bi, H and bv before these are folded into N, T, bE
        // and H.
        this.a.bF = this.a.bA ^ this.a.bF;
        this.a.bV = this.a.bV & (~this.a.bF);
        this.a.bV = this.a.n ^ this.a.bV;
        this.a.N = this.a.bV ^ this.a.N;
        this.a.aX = this.a.aX & (~this.a.bF);
        this.a.aX = this.a.ci ^ this.a.aX;
        this.a.T = this.a.aX ^ this.a.T;
        this.a.aX = this.a.c & (~this.a.bF);
        this.a.bi = this.a.bF | this.a.bi;
        this.a.bi = this.a.cg ^ this.a.bi;
        this.a.bE = this.a.bi ^ this.a.bE;
        this.a.H = this.a.bF | this.a.H;
        this.a.H = this.a.bU ^ this.a.H;
        this.a.H = this.a.H ^ this.a.R;
        this.a.bv = this.a.bv & (~this.a.bF);
        this.a.ay = this.a.J | this.a.ay;
        this.a.ay = this.a.bd ^ this.a.ay;
        this.a.ay = this.a.ay & this.a.R;
        // bd is reused as J ^ t and folded into cd. cd is ORed with af only after bU has read it.
        this.a.bd = this.a.J ^ this.a.t;
        this.a.cd = this.a.bd ^ this.a.cd;
        this.a.bU = this.a.cd ^ this.a.af;
        this.a.cd = this.a.af | this.a.cd;
        this.a.bi = this.a.J & (~this.a.t);
        this.a.cg = this.a.bi ^ this.a.B;
        this.a.cg = this.a.cg ^ this.a.af;
        this.a.aP = this.a.bi ^ this.a.aP;
        this.a.be = this.a.aP ^ this.a.be;
        this.a.be = this.a.be & (~this.a.d);
        this.a.ci = this.a.bi & (~this.a.B);
        this.a.bV = this.a.bi & (~this.a.B);
        this.a.bV = this.a.aT ^ this.a.bV;
        this.a.ag = this.a.bi ^ this.a.ag;
        this.a.n = this.a.af & (~this.a.ag);
        this.a.n = this.a.bV ^ this.a.n;
        this.a.be = this.a.n ^ this.a.be;
        this.a.ag = this.a.af & this.a.ag;
        this.a.n = this.a.J & (~this.a.B);
        this.a.n = this.a.aT ^ this.a.n;
        this.a.bk = this.a.n ^ this.a.bk;
        this.a.bk = this.a.bk & (~this.a.d);
        this.a.n = this.a.J & (~this.a.B);
        this.a.n = this.a.af & (~this.a.n);
        // The pass ends by setting bA to (aT ^ (B | J)) | af. Nothing is returned, so these last
        // writes are part of the result.
        this.a.bV = this.a.B | this.a.J;
        this.a.bV = this.a.aT ^ this.a.bV;
        this.a.bA = this.a.bV | this.a.af;
    }
}
