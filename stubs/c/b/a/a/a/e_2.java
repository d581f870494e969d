package c.b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing v3 PurchaseInfo (R8 name c.b.a.a.a.e_2): a purchase's data as
 * the store sent it, its signature and the parsed data.
 */
public class e_2 {
    /** PurchaseData: the parsed purchase; c_4 is the product id. */
    public static class PurchaseData {
        public String c_4;
    }

    public final String responseData;
    public final String signature;
    public final PurchaseData c_4;

    public e_2(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
        this.c_4 = parse(responseData);
    }

    private static PurchaseData parse(String responseData) {
        PurchaseData data = new PurchaseData();
        try {
            data.c_4 = new JSONObject(responseData).optString("productId", null);
        } catch (JSONException e) {
            data.c_4 = null;
        }
        return data;
    }
}
