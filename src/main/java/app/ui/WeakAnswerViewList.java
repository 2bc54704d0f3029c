package app.ui;

import com.selbero.azimov.view.FeedbackViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.data2.FeedbackAnswer;

/**
 * A class that wraps each feedback view in a weak reference so that views that are unloaded in a
 * viewpager don't create a memory leak.
 */
public class WeakAnswerViewList {
	/**
	 * Views are held weakly. Cleared references stay in the list and are skipped by every loop.
	 */
	private List<WeakReference<FeedbackViewGroup>> views = new ArrayList<WeakReference<FeedbackViewGroup>>();

	public void addView(FeedbackViewGroup view){
		for(int i=0; i<views.size(); i++){
			FeedbackViewGroup mapView = views.get(i).get();
			// Duplicates are found with equals, so the same view is only added once. A cleared
			// entry never matches.
			if(view.equals(mapView))
				return;
		}

		views.add(new WeakReference<FeedbackViewGroup>(view));
	}

	/**
	 * Collect the answers from all the views
	 */
	public ArrayList<FeedbackAnswer> collectAnswers() {
		final ArrayList<FeedbackAnswer> answers = new ArrayList<FeedbackAnswer>();
		for (int i = 0; i < views.size(); i++) {
			final FeedbackViewGroup mapView = views.get(i).get();
			if(mapView!= null)
				answers.addAll(mapView.getAnswers());
		}
		return answers;
	}

	/**
	 * Update the completion status to the given view
	 */
	public void updateCompletion(FeedbackViewGroup viewGroup){
		// Starts true, so with no live views handleSubmit receives true.
		boolean isComplete = true;
		for(int i=0; i<views.size(); i++){
			FeedbackViewGroup group = views.get(i).get();
			if(group != null){
				//don't short circuit the evaluation by checking isComplete false.
				isComplete &= group.validateAllAnswers();
			}
		}

		viewGroup.handleSubmit(isComplete);
	}
}
