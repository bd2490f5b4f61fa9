/*
 * Builds the Swing settings window for the running Qr sketch. It is a tabbed frame with help text,
 * display settings and object settings. Choosing a resolution or pressing full screen calls static
 * Screen methods through this frame's listener methods. The object tab reads two spinners and,
 * when both are positive, pushes them into the Qr instance given to the constructor. The checkbox
 * mirrors and writes the static QrCode.autoChanging flag. Every control's events reach
 * actionPerformed or itemStateChanged, which dispatch by comparing the event source with the
 * stored component fields.
 */
package qr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

import qrcode.QrCode;

/**
 * The frame is its own listener for the buttons, combo box and checkbox, so each handled control
 * is kept in a field that the handlers compare against.
 */
public class GUI extends JFrame implements ActionListener, ItemListener{
	
	private static final long serialVersionUID = 1L;
	Qr qrApp;
	JTabbedPane tabPane; //タブペイン(いわゆるタブ形式)
	
	/**
	 * These sizes set the tab pane's preferred size here, and Qr.setup also uses them for the
	 * frame bounds, so changing them resizes both.
	 */
	static int WIDTH = 500; 
	static int HEIGHT = 320;
	
	JPanel objectSamplerPanel;
	JButton addObjectSamplerSetPanel;
	
	JButton fullScreenButton;
	JComboBox screenSizeBox;
	
	JButton updateButton;
	
	JSpinner maxSpinner;
	JSpinner lifeSpinner;
	
	/**
	 * The tabs are built in order, and building the display tab already fires a resize through
	 * itemStateChanged, so Screen must be usable before this constructor runs.
	 */
	public GUI(Qr qr){
		super("Config　'qr: ver1.0'");
		
		qrApp = qr;
		
		JPanel groundworkPanel = new JPanel();
		groundworkPanel.setLayout(new BorderLayout());
	
		//タブペインを生成
		tabPane = new JTabbedPane();
		// Scroll layout keeps all tabs on one row instead of wrapping them onto several rows.
		tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabPane.setPreferredSize(new Dimension(WIDTH, HEIGHT));
		
		//パネルを生成
		tabPane.addTab("Help", null, createHelpTab(),"qr:の説明");
		tabPane.addTab("Display", null, createScreenSetupTab(),"スクリーンのサイズ、表示するものに関する設定");
		tabPane.addTab("Object Setting", null, createObjectsSetupTab(),"オブジェクトの最大数、生命力に関する設定");
		
		groundworkPanel.add(tabPane);
		this.getContentPane().add(groundworkPanel);
		
	}
	
	///-----------------------------------------------------------パネルの内部の設定
	private JPanel createHelpTab(){
		
		JPanel panel = new JPanel();
			
			JPanel scriptPanel = new JPanel();
			scriptPanel.setPreferredSize(new Dimension(450, 180));
			// There are nine rows, one per label below, so adding a line of text needs the row
			// count raised to match.
			scriptPanel.setLayout(new GridLayout(9,1));
			scriptPanel.add(new JLabel("　qr: は、携帯電話でQRコードを読み取ることで、"));
			scriptPanel.add(new JLabel("あなたの携帯を楽器にし、音楽の演奏者として参加できる"));
			scriptPanel.add(new JLabel("コミュニケーションツールです！"));
			scriptPanel.add(new JLabel("　スクリーン上のQRコードをあなたの携帯電話で読み取り、"));
			scriptPanel.add(new JLabel("Webにアクセスすると、携帯電話上に新しいQRコードと音楽が流れます。"));
			scriptPanel.add(new JLabel("　アクセス時にIDが与えられ、qr:上に同じIDのオブジェクトが現れます。"));
			scriptPanel.add(new JLabel("このオブジェクトはあなたの携帯電話と同じ音楽を奏でます。"));
			scriptPanel.add(new JLabel("　友達の携帯電話であなたの携帯電話の画面上のQRコードを読み取れば、"));
			scriptPanel.add(new JLabel("qr:上にオブジェクトと音楽が増え、携帯奏者による演奏会ができます！"));
		
		panel.add(scriptPanel);
		
		createBorder(panel, "qr: 説明");
		return panel;
		
	}
	
	
	
	
	///-----------------------------------------------------------パネルの内部の設定
	private JPanel createScreenSetupTab(){
		
		JPanel panel = new JPanel();
		
			JPanel northPanel = new JPanel();
				northPanel.setLayout(new BorderLayout());
				
				JPanel scriptPanel = new JPanel();
				scriptPanel.setPreferredSize(new Dimension(200, 70));
				scriptPanel.setLayout(new GridLayout(4,1));
				scriptPanel.add(new JLabel("・プルダウンメニューからお好みの解像度を選んで下さい。"));
				scriptPanel.add(new JLabel("・動作が重いときは、より小さな解像度をお選び下さい。"));
				scriptPanel.add(new JLabel("・full screenボタンを押すとフルスクリーン化します。"));
				scriptPanel.add(new JLabel("・full screen時はESCキーで終了できます。"));
				
				northPanel.add(scriptPanel);	
				
			createBorder(northPanel,"Display Setting 説明");
		
			
		panel.setLayout(new BorderLayout());
		
			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
				
				
				fullScreenButton = new JButton("full screen");
				fullScreenButton.addActionListener(this);
				
				screenSizeBox = new JComboBox();
				
				
				
				// Each row of Screen.SCREEN_SIZE is read as width at index 0 and height at index
				// 1, so a row {1024, 768} shows as "1024 × 768". The item index equals the row
				// index, which itemStateChanged relies on.
				for(int i=0; i<Screen.SCREEN_SIZE.length; i++){
					screenSizeBox.addItem(Screen.SCREEN_SIZE[i][0] + " × " + Screen.SCREEN_SIZE[i][1]);
				}
				// Adding the first item already selected index 0 before this listener existed.
				// Selecting index 2 below therefore fires a SELECTED event and applies that size
				// to Screen at once, and SCREEN_SIZE needs at least three rows.
				screenSizeBox.addItemListener(this);
				screenSizeBox.setSelectedIndex(2);
				
				centerPanel.add(fullScreenButton,"Center");
				centerPanel.add(screenSizeBox,"North");
				
			createBorder(centerPanel,"Display Setting");
			
		
		panel.add(northPanel,"North");
		panel.add(centerPanel,"Center");
		return panel;
		
	}
	/**
	 * A change here fires the same listener path as a user choice, but reselecting the current
	 * index fires nothing and so does not resize.
	 */
	public void setScreenSize(int no){
		screenSizeBox.setSelectedIndex(no);
	}
	/**
	 * The label grid gets one row per entry, and the field grid must receive the same number of
	 * spinners, currently two.
	 */
	String configWords[]={
			"MAX_NUM",
			"LIFE_NUM"
			};
	JCheckBox autoChangingCheckBox;
	///-----------------------------------------------------------パネルの内部の設定
	private JPanel createObjectsSetupTab(){
		
		JPanel objectsPanel = new JPanel();
		objectsPanel.setLayout(new BorderLayout());
		
			JPanel northPanel = new JPanel();
				northPanel.setLayout(new BorderLayout());
				JPanel scriptPanel = new JPanel();
				scriptPanel.setPreferredSize(new Dimension(200, 70));
				scriptPanel.setLayout(new GridLayout(4,1));
				scriptPanel.add(new JLabel("MAX_NUM: オブジェクトの最大数です。"));
				scriptPanel.add(new JLabel("         最大数を超えると、古いものから消えていきます。"));
				scriptPanel.add(new JLabel("LIFE_NUM: オブジェクトの生命力です。"));
				scriptPanel.add(new JLabel("         この数と同じ回数の音が鳴ったオブジェクトは消えていきます。"));
				
				northPanel.add(scriptPanel);
				
				createBorder(northPanel, "Object Setting 説明");
				
			JPanel centerPanel = new JPanel();
				centerPanel.setLayout(new BorderLayout());
					
					JPanel labelPanel = new JPanel();
					labelPanel.setPreferredSize(new Dimension(100, 30));
					labelPanel.setLayout(new GridLayout(configWords.length,1,5,5));
					for(int i=0; i<configWords.length; i++){
						labelPanel.add(new JLabel(configWords[i]));						
					}

					
					JPanel fieldPanel = new JPanel();
					fieldPanel.setPreferredSize(new Dimension(10, 30));
					fieldPanel.setLayout(new GridLayout(configWords.length,1,5,5));
					// These spinners use the default unbounded Integer model, so zero or negative
					// values can be entered and are only rejected later by spinnerCheck.
					fieldPanel.add(maxSpinner = new JSpinner());
					fieldPanel.add(lifeSpinner = new JSpinner());
					
					// The start values match the initial MAX_NUM and LIFE_NUM in Qr, so the tab
					// opens showing the values already in force.
					maxSpinner.setValue(new Integer( 20 ));
					lifeSpinner.setValue(new Integer( 5 ));
					
					
					updateButton = new JButton("Update objects");
					updateButton.addActionListener(this);
					

					// The box starts from the current static flag, so it reflects any state set
					// elsewhere.
					autoChangingCheckBox = new JCheckBox("オートでQRコードを切り替える。",QrCode.autoChanging);
					autoChangingCheckBox.setAlignmentX( Component.LEFT_ALIGNMENT );
					autoChangingCheckBox.addItemListener(this);
					
				centerPanel.add(updateButton, "North");
				centerPanel.add(labelPanel, "West");
				centerPanel.add(fieldPanel, "Center");
				centerPanel.add(autoChangingCheckBox, "South");
				
				createBorder(centerPanel, "Objects Setting");

		objectsPanel.add(northPanel, "North");
		objectsPanel.add(centerPanel,"Center");
		return objectsPanel;
		
	}
	/**
	 * Both values are read, and each invalid one shows its own error dialog. Only when both are
	 * positive are they applied, so max 10 with life 0 gives one dialog and neither setter call.
	 */
	private void updateObjects(){
		int max = spinnerCheck(maxSpinner);
		int life = spinnerCheck(lifeSpinner);
		if(max>0 && life>0){
			qrApp.setMAX_NUM(max);
			qrApp.setLIFE_NUM(life);		
		}
	}
	/**
	 * Returns the spinner's int, or 0 when the value is not an Integer. A value of 0 or less is
	 * still returned after the dialog, and the caller rejects it.
	 */
	private int spinnerCheck(JSpinner spinner){
		int value=0;
			if(spinner.getValue() instanceof Integer){
				value = ((Integer)spinner.getValue()).intValue();
				if(value<=0){
					JOptionPane.showMessageDialog(this,"プラスの値を入力してください","Input Error",JOptionPane.ERROR_MESSAGE);
				}
			}else{
				JOptionPane.showMessageDialog(this,"無効な値が入力されています","Input Error",JOptionPane.ERROR_MESSAGE);
			}
		return value;
	}
	
	//JPanelに説明文をつける
	public void createBorder(JPanel p, String s){
		// The inner empty border has zero insets, so the compound border shows only the titled
		// frame.
		p.setBorder(
			BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(s),
					BorderFactory.createEmptyBorder(0, 0, 0, 0)//Rect the top, left, bottom, right space arrangement.
			)
		);
	}
	
	
	/**
	 * Events from any source other than the two stored buttons are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		
		Object obj = e.getSource();
		
		if(obj==fullScreenButton){
			Screen.fullScreen();
		}else if(obj==updateButton){
			updateObjects();
		}
	}
	public void itemStateChanged(ItemEvent e){
		Object obj = e.getSource();
		if(obj==screenSizeBox){
			// Combo boxes report the old item as DESELECTED and the new one as SELECTED, so acting
			// only on SELECTED applies each change once.
			if(e.getStateChange() == ItemEvent.SELECTED){
				// The index is stored before resizeScreen runs, so the resize works from the new
				// choice.
				Screen.setScreenSize(screenSizeBox.getSelectedIndex());
				Screen.resizeScreen();
			}
		}else if(obj==autoChangingCheckBox){
			// This writes the shared static flag directly, so QrCode sees the change without any
			// further call.
			QrCode.autoChanging = autoChangingCheckBox.isSelected();
		}
	}

}
