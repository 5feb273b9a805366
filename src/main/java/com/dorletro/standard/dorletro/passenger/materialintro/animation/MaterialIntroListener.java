package com.dorletro.standard.dorletro.passenger.materialintro.animation;

/**
 * MaterialIntro custom listener to perform logics on user interaction with the {@link com.dorletro.standard.dorletro.passenger.materialintro.view.MaterialIntroView}
 */

public interface MaterialIntroListener {

    /**
     * Receives the id of the intro view the user clicked.
     */
    void onUserClicked(String materialIntroViewId);
}
