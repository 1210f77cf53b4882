package a.b.a.f.b.c;

import app.image.display.BaseDisplayer;

/**
 * The rounded-corner displayer under the short name the ad pager uses.
 */
public class b_2 extends BaseDisplayer {

    public b_2(int cornerRadius) {
        super(cornerRadius);
    }
}
