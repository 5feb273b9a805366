package com.dorletro.standard.dorletro.passenger.materialintro.animation;

/**
 * This is Listener object to
 *      1. List for animation end logic 
 * 		2. List for animation start logic 
 * 		These listeners used in various other objects like, MaterialIntroView and MaterialIntroSequence 
 *
 */
public interface AnimationListener {

	/* Execute an Animation on complete */
	interface OnAnimationEndListener {
		public void onAnimationEnd();
	}
	
	/* Execute an Animation on invocation */
	public interface OnAnimationStartListener {
		public void onAnimationStart();
	}

}
