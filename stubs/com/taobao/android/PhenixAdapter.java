// Stand-in for the AliImage-over-Phenix adapter (outside image SDK): hands each load to Phenix.
package com.taobao.android;

import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.PhenixCreator;

public class PhenixAdapter implements AliImageInterface {
    private final Phenix phenix;

    public PhenixAdapter(Phenix phenix) {
        this.phenix = phenix;
    }

    @Override
    public AliImageCreatorInterface load(String url) {
        final PhenixCreator creator = phenix.load(url);
        return new AliImageCreatorInterface() {
            @Override
            public AliImageCreatorInterface succListener(AliImageListener<AliImageSuccEvent> listener) {
                creator.succListener(event -> listener.onHappen(new AliImageSuccEvent(event.getDrawable())));
                return this;
            }

            @Override
            public AliImageCreatorInterface failListener(AliImageListener<AliImageFailEvent> listener) {
                creator.failListener(event -> listener.onHappen(new AliImageFailEvent()));
                return this;
            }

            @Override
            public void fetch() {
                creator.fetch();
            }
        };
    }
}
