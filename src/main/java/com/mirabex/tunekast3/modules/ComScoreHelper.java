package com.mirabex.tunekast3.modules;

/**
 * What the "ComScore" module offers besides the application events.
 */
public class ComScoreHelper {

    public interface ComScoreExtention {
        void onUxInactive();

        void onUxActive();
    }
}
