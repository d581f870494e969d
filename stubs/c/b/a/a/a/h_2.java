package c.b.a.a.a;

/**
 * Stand-in for the in-app billing v3 TransactionDetails (R8 name c.b.a.a.a.h_2): one purchase.
 */
public class h_2 {
    public final e_2 purchaseInfo;

    public h_2(e_2 purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
