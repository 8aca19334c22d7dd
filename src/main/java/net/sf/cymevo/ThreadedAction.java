package net.sf.cymevo;

import java.util.Observable;

/**
 * An action meant to run in its own thread while observers follow its progress.
 * Subclasses implement {@link #doAction()}, which {@link #run()} calls once per action
 * while <code>actionsDone < totalActions</code>. Observers are notified after each action
 * and once more on completion; if an action fails they are notified with the Throwable.
 */
@SuppressWarnings("serial")
public abstract class ThreadedAction extends Observable implements Runnable{
	boolean complete = false;
	int totalActions = 0;
	int actionsDone = 0;
	String whatsHappening = null;
	String finishedUserMessage = null;
	
	public int getTotalActions() {
		return totalActions;
	}
	public void setTotalActions(int totalActions) {
		this.totalActions = totalActions;
	}
	public int getActionsDone() {
		return actionsDone;
	}
	public void setActionsDone(int actionsDone) {
		this.actionsDone = actionsDone;
	}
	
	public abstract void doAction() throws Exception;
	
	public String getWhatsHappening() {
		return whatsHappening;
	}
	public void setWhatsHappening(String whatsHappening) {
		this.whatsHappening = whatsHappening;
	}
	public boolean isComplete() {
		return complete;
	}
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	
	public String getFinishedUserMessage() {
		return finishedUserMessage;
	}
	public void setFinishedUserMessage(String finishedUserMessage) {
		this.finishedUserMessage = finishedUserMessage;
	}
	@Override
	public void run() {
		try{
			// Progress is only reported after each action succeeds; a failing action stops the
			// loop without advancing actionsDone.
			while(actionsDone < totalActions){
				doAction();
				actionsDone++;
				// Observable only notifies after setChanged, so each notifyObservers call needs it
				// first.
				setChanged();
				notifyObservers();
			}

			// Reached only when every action succeeded; with totalActions 0 or less the loop is
			// skipped and completion is reported at once.
			complete = true;
			setChanged();
			notifyObservers();
		}catch(Throwable e){
			setChanged();
			notifyObservers(e);
		}
	}
}
