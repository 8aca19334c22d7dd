/*
 * Builds the Swing panel where one radio button per PDFActionsEnum value picks an operation, and
 * chooseAction shows only the option panels that operation reads. Pressing Run makes runAction
 * read the shared fields into a ThreadedAction. It registers the panel as that action's observer,
 * disables Run and starts the action on a new worker thread. Updates arrive through update on that
 * worker thread and are passed to the Swing event thread, where showProgress moves the bar and the
 * status line and enables Run again once the action finishes or fails.
 */
package net.sf.cymevo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import net.sf.cymevo.uiutil.FileNameExtensionFilter;
import net.sf.cymevo.uiutil.LAFMenu;
import net.sf.cymevo.uiutil.MultiFilePanel;
import net.sf.cymevo.uiutil.UniFilePanel;

/**
 * The main window's content: chooses a PDF action, takes its files and options, runs it on its own
 * thread and follows its progress as an observer.
 */
public class CymeVoPanel extends JPanel implements ActionListener, Observer {
	private static final long serialVersionUID = 1L;

	/**
	 * Logs each run at info level and each failure reported by an action as a warning.
	 */
	Logger log = Logger.getLogger(CymeVoPanel.class.getName());

	final ButtonGroup actionGroup = new ButtonGroup();
	final LAFMenu lafMenu = new LAFMenu("Look & Feel", this);
	final JLabel actionDesc = new JLabel();
	/**
	 * Every action in runAction takes its input files from this list, with no check for an empty
	 * list.
	 */
	final MultiFilePanel filesIn = new MultiFilePanel();
	/**
	 * An empty pattern reaches SplitAction as null rather than as an empty string.
	 */
	final JTextField splitPattern = new JTextField(20);
	/**
	 * Each margin is a whole number of points from 0 to 10000, starting at 0.
	 */
	final JSpinner cropTop = pointsSpinner();
	final JSpinner cropRight = pointsSpinner();
	final JSpinner cropBottom = pointsSpinner();
	final JSpinner cropLeft = pointsSpinner();
	/**
	 * Rows and columns are shared by DIVIDE and MULTIPLY; each ranges from 1 to 100 and starts at
	 * 2.
	 */
	final JSpinner rowsM = new JSpinner(new SpinnerNumberModel(2, 1, 100, 1));
	final JSpinner colsN = new JSpinner(new SpinnerNumberModel(2, 1, 100, 1));
	/**
	 * Only the ATTACH case of runAction reads this list.
	 */
	final MultiFilePanel attaches = new MultiFilePanel(false);
	final UniFilePanel fileOut = new UniFilePanel();
	final JButton run = new JButton("Run");
	final JProgressBar progress = new JProgressBar();
	final JLabel status = new JLabel(" ");

	/**
	 * chooseAction switches these option panels on and off.
	 */
	final JPanel splitOptions = new JPanel();
	final JPanel cropOptions = new JPanel(new GridLayout(0, 4));
	final JPanel gridOptions = new JPanel();

	/**
	 * Set by chooseAction; the constructor sets it to JOIN, so runAction never sees it null after
	 * construction.
	 */
	PDFActionsEnum action;
	/**
	 * Points to the thread of the latest run; each Run replaces it, and nothing here joins it.
	 */
	Thread worker;

	public CymeVoPanel() {
		setLayout(new BorderLayout());
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(lafMenu);
		add(menuBar, BorderLayout.NORTH);

		JPanel main = new JPanel();
		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		add(main, BorderLayout.CENTER);

		// every action is listed; the inactive ones (Sign) can't be chosen
		JPanel actions = new JPanel(new GridLayout(0, 3));
		for (PDFActionsEnum a : PDFActionsEnum.values()) {
			// JOIN starts selected, matching the chooseAction(JOIN) call at the end of the
			// constructor.
			JRadioButton rb = new JRadioButton(a.getText(), a == PDFActionsEnum.JOIN);
			rb.setEnabled(a.getActive());
			// A radio button with no explicit action command reports its text, which
			// actionPerformed maps back through PDFActionsEnum.getAction.
			rb.addActionListener(this);
			actionGroup.add(rb);
			actions.add(rb);
		}
		main.add(actions);
		main.add(actionDesc);

		filesIn.chooser.setFileFilter(new FileNameExtensionFilter("PDF files (.pdf)", ".pdf"));
		main.add(filesIn);

		splitOptions.add(new JLabel("File name pattern:"));
		splitOptions.add(splitPattern);
		main.add(splitOptions);

		cropOptions.add(new JLabel("Top (pt):"));
		cropOptions.add(cropTop);
		cropOptions.add(new JLabel("Right (pt):"));
		cropOptions.add(cropRight);
		cropOptions.add(new JLabel("Bottom (pt):"));
		cropOptions.add(cropBottom);
		cropOptions.add(new JLabel("Left (pt):"));
		cropOptions.add(cropLeft);
		main.add(cropOptions);

		gridOptions.add(new JLabel("Rows (M):"));
		gridOptions.add(rowsM);
		gridOptions.add(new JLabel("Columns (N):"));
		gridOptions.add(colsN);
		main.add(gridOptions);

		attaches.label.setText("File(s) to attach:");
		attaches.listScroller.setPreferredSize(new Dimension(350, 100));
		main.add(attaches);

		fileOut.jFilename.setColumns(22);
		main.add(fileOut);

		run.addActionListener(this);
		progress.setStringPainted(true);
		JPanel runPanel = new JPanel(new BorderLayout());
		runPanel.add(run, BorderLayout.WEST);
		runPanel.add(progress, BorderLayout.CENTER);
		runPanel.add(status, BorderLayout.SOUTH);
		main.add(runPanel);

		// This sets the description and option visibility to match the preselected JOIN button
		// before the first paint.
		chooseAction(PDFActionsEnum.JOIN);
		// Capping each child's maximum height at its preferred height lets BoxLayout widen rows
		// without stretching them vertically; the cast needs every child of main to be a
		// JComponent.
		for (Component c : main.getComponents()) {
			((JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
			c.setMaximumSize(new Dimension(Short.MAX_VALUE, c.getPreferredSize().height));
		}
	}

	static JSpinner pointsSpinner() {
		return new JSpinner(new SpinnerNumberModel(0, 0, 10000, 1));
	}

	/**
	 * SpinnerNumberModel holds its value as a Number, so it is narrowed to int here.
	 */
	static int intValue(JSpinner spinner) {
		return ((Number) spinner.getValue()).intValue();
	}

	/** Shows the description and only the options of the chosen action */
	void chooseAction(PDFActionsEnum a) {
		action = a;
		actionDesc.setText(a.getDesc());
		splitOptions.setVisible(a == PDFActionsEnum.SPLIT);
		cropOptions.setVisible(a == PDFActionsEnum.CROP);
		gridOptions.setVisible(a == PDFActionsEnum.DIVIDE || a == PDFActionsEnum.MULTIPLY);
		attaches.setVisible(a == PDFActionsEnum.ATTACH);
		// Hiding or showing panels changes the layout, so the container is laid out and painted
		// again.
		revalidate();
		repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any source other than Run is treated as a radio button, and its command goes to
		// getAction.
		if (e.getSource() == run) {
			runAction();
		} else {
			chooseAction(PDFActionsEnum.getAction(e.getActionCommand()));
		}
	}

	/** Builds the chosen action from the fields and starts it on a new thread */
	void runAction() {
		// A blank output path stops here with a red message, before any action or thread exists.
		String out = fileOut.jFilename.getText().trim();
		if (out.length() == 0) {
			showStatus("Choose the File/Dir Out first", true);
			return;
		}
		File fout = new File(out);
		File[] ins = filesIn.getFileArray();
		// This list is backed by the ins array and holds the same files in the same order.
		List<File> fIns = Arrays.asList(ins);
		ThreadedAction ta;
		switch (action) {
		case JOIN:
			// JOIN is configured through execAction and an args array that holds the output first
			// and then the inputs, whereas the other cases pass their values to a constructor.
			PDFActions join = new PDFActions();
			join.execAction = PDFActionsEnum.JOIN;
			join.args = new Object[] {fout, ins};
			ta = join;
			break;
		case SPLIT:
			String pattern = splitPattern.getText();
			ta = new SplitAction(fIns, fout, pattern.length() == 0 ? null : pattern);
			break;
		case CROP:
			ta = new CropAction(fIns, fout, intValue(cropTop), intValue(cropRight),
					intValue(cropBottom), intValue(cropLeft));
			break;
		case DIVIDE:
			ta = new DivideAction(fIns, fout, intValue(rowsM), intValue(colsN));
			break;
		case MULTIPLY:
			ta = new MultiplyAction(fIns, fout, intValue(rowsM), intValue(colsN));
			break;
		case ATTACH:
			ta = new AttachAction(fIns, fout, attaches.getFileArray());
			break;
		case EXTRACT_ATTACH:
			ta = new XtractAttachAction(fIns, fout);
			break;
		// An action with no case here, such as an inactive one, starts nothing and leaves Run and
		// the status line unchanged.
		default:
			return;
		}
		log.info("running "+action+" to "+fout);
		// The observer is registered before the thread starts, so no update from the action can be
		// missed.
		ta.addObserver(this);
		// Run stays disabled until showProgress sees an error or completion, so a second run
		// cannot overlap this one.
		run.setEnabled(false);
		progress.setValue(0);
		showStatus("running "+action.getText(), false);
		worker = new Thread(ta);
		worker.start();
	}

	/** Called from the action's thread; the panel is updated on the Swing thread */
	@Override
	public void update(Observable o, final Object arg) {
		// Only ThreadedActions registered in runAction call this method, which makes the cast
		// hold.
		final ThreadedAction ta = (ThreadedAction) o;
		// The update arrives on the worker thread, so Swing components are touched only inside
		// invokeLater.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showProgress(ta, arg);
			}
		});
	}

	void showProgress(ThreadedAction ta, Object arg) {
		// A Throwable argument means failure whatever the action's state. ExceptionUtil gets the
		// first chance to show it, and the red status line is used only when it returns false.
		if (arg instanceof Throwable) {
			Throwable t = (Throwable) arg;
			log.warning("action failed: "+t);
			if (!ExceptionUtil.filterAndShowUserMessage(t, this)) {
				showStatus("Error: "+t.getMessage(), true);
			}
			run.setEnabled(true);
		} else if (ta.isComplete()) {
			progress.setValue(progress.getMaximum());
			showStatus(ta.getFinishedUserMessage(), false);
			run.setEnabled(true);
		} else {
			// The maximum is set before the value so that the value is not clamped to an older
			// maximum; for example, 3 done of 5 gives a bar at 3/5 and the status "3 of 5: "
			// followed by the action's description.
			progress.setMaximum(ta.getTotalActions());
			progress.setValue(ta.getActionsDone());
			showStatus(ta.getActionsDone()+" of "+ta.getTotalActions()+": "+ta.getWhatsHappening(), false);
		}
	}

	void showStatus(String message, boolean error) {
		status.setText(message);
		// A null foreground makes the label inherit its parent's color again after an error turned
		// it red.
		status.setForeground(error ? Color.RED : null);
	}
}
