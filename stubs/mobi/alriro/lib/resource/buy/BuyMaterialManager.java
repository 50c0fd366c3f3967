// Stand-in for the reward-ad unlock store: it hands out one BuyMaterial per buy name and never
// records an unlock.
package mobi.alriro.lib.resource.buy;

import java.util.HashMap;
import java.util.Map;

public class BuyMaterialManager {
    private static BuyMaterialManager instance;
    private final Map<String, BuyMaterial> materials = new HashMap<String, BuyMaterial>();

    public static synchronized BuyMaterialManager getInstance() {
        if (instance == null) {
            instance = new BuyMaterialManager();
        }
        return instance;
    }

    public synchronized BuyMaterial createBuyMaterial(String buyName) {
        BuyMaterial material = materials.get(buyName);
        if (material == null) {
            material = new BuyMaterial(buyName);
            materials.put(buyName, material);
        }
        return material;
    }
}
