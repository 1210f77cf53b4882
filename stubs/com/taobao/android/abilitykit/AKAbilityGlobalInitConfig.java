// Stand-in for AbilityKit's global set-up (outside SDK): the abilities every engine knows, by id.
package com.taobao.android.abilitykit;

import java.util.HashMap;
import java.util.Map;

public class AKAbilityGlobalInitConfig {
    final Map<String, AKIBuilderAbility> globalAbilities = new HashMap<>();

    public static class Builder {
        private final AKAbilityGlobalInitConfig config = new AKAbilityGlobalInitConfig();

        public Builder withGlobalAbilityKitMap(Map<String, AKIBuilderAbility> abilities) {
            config.globalAbilities.putAll(abilities);
            return this;
        }

        public AKAbilityGlobalInitConfig build() {
            return config;
        }
    }
}
