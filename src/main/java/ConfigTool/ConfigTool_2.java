/*
 * Shows a Swing form for six settings (three checkboxes and three integer fields) and saves them
 * as one pretty-printed JSON object. main builds the frame on the event dispatch thread, the
 * constructor lays out every component once, and all later work happens in the save button's
 * listener. That listener reads the widgets, parses the numbers, puts them in a map under fixed
 * keys, writes the map with Jackson and then ends the JVM. Fields start empty or unticked and
 * nothing is read back from an existing file, so each save replaces the whole file.
 */
package ConfigTool;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ConfigTool_2 extends JFrame {
	
	/**
	 * Relative path, so it resolves against the process's working directory; if the generated
	 * directory does not exist there, the write fails with an IOException.
	 */
	private static final String PATH = "generated/settings.json";
	
	private JPanel contentPane;
	private JLabel labelTitle;
	private JPanel panelCentre;
	private JCheckBox chkboxVersionCheck;
	private JCheckBox chkboxLibraryUpdateCheck;
	private JLabel labelWindowWidth;
	private JLabel labelVersionCheck;
	private JLabel labelLibraryUpdateCheck;
	private JLabel labelWindowHeight;
	private JLabel labelSongLimit;
	private JLabel labelSaveSongLog;
	private JTextField fieldWindowWidth;
	private JTextField fieldWindowHeight;
	private JTextField fieldSongLimit;
	private JCheckBox chkboxSaveScoreLog;
	private JPanel panelSouth;
	private JButton btnSaveAndExit;
	private JLabel labelScoreLogNotice;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Building and showing the frame on the event dispatch thread keeps all Swing work on one
		// thread; if construction throws, the trace is printed and no window appears.
		EventQueue.invokeLater(() -> {
			try {
				ConfigTool_2 frame = new ConfigTool_2();
				frame.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public ConfigTool_2() {
		// コンポーネント設置
		setTitle("Configration");
		// Closing the window ends the process without saving; only the button writes the file.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));
		
		labelTitle = new JLabel("Configration");
		contentPane.add(labelTitle, BorderLayout.NORTH);
		
		panelCentre = new JPanel();
		contentPane.add(panelCentre, BorderLayout.CENTER);
		GridBagLayout gbl_panelCentre = new GridBagLayout();
		// Columns 0 and 1 get minimum widths of 264 and 91 pixels; the trailing 0 and
		// Double.MIN_VALUE entries are the layout's extra slot.
		gbl_panelCentre.columnWidths = new int[]{264, 91, 0};
		gbl_panelCentre.rowHeights = new int[]{34, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_panelCentre.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
		// Only rows 6 and 8 have weight 1.0, so they absorb spare height and rows 0 to 5 stay
		// packed at the top.
		gbl_panelCentre.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 1.0, Double.MIN_VALUE};
		panelCentre.setLayout(gbl_panelCentre);
		
		labelVersionCheck = new JLabel("バージョンチェック");
		GridBagConstraints gbc_labelVersionCheck = new GridBagConstraints();
		// Every row follows this pattern: a label in column 0 with 5 pixels below and right, and
		// its control in column 1 with 5 pixels below.
		gbc_labelVersionCheck.insets = new Insets(0, 0, 5, 5);
		gbc_labelVersionCheck.gridx = 0;
		gbc_labelVersionCheck.gridy = 0;
		panelCentre.add(labelVersionCheck, gbc_labelVersionCheck);
		
		chkboxVersionCheck = new JCheckBox("");
		GridBagConstraints gbc_chkboxVersionCheck = new GridBagConstraints();
		gbc_chkboxVersionCheck.insets = new Insets(0, 0, 5, 0);
		// Only this checkbox stretches vertically, filling the 34-pixel minimum height of row 0.
		gbc_chkboxVersionCheck.fill = GridBagConstraints.VERTICAL;
		gbc_chkboxVersionCheck.gridx = 1;
		gbc_chkboxVersionCheck.gridy = 0;
		panelCentre.add(chkboxVersionCheck, gbc_chkboxVersionCheck);
		
		labelLibraryUpdateCheck = new JLabel("データベース更新チェック");
		GridBagConstraints gbc_labelLibraryUpdateCheck = new GridBagConstraints();
		gbc_labelLibraryUpdateCheck.insets = new Insets(0, 0, 5, 5);
		gbc_labelLibraryUpdateCheck.gridx = 0;
		gbc_labelLibraryUpdateCheck.gridy = 1;
		panelCentre.add(labelLibraryUpdateCheck, gbc_labelLibraryUpdateCheck);
		
		chkboxLibraryUpdateCheck = new JCheckBox("");
		GridBagConstraints gbc_chkboxLibraryUpdateCheck = new GridBagConstraints();
		gbc_chkboxLibraryUpdateCheck.insets = new Insets(0, 0, 5, 0);
		gbc_chkboxLibraryUpdateCheck.gridx = 1;
		gbc_chkboxLibraryUpdateCheck.gridy = 1;
		panelCentre.add(chkboxLibraryUpdateCheck, gbc_chkboxLibraryUpdateCheck);
		
		labelWindowWidth = new JLabel("ウィンドウ横長さ");
		GridBagConstraints gbc_labelWindowWidth = new GridBagConstraints();
		gbc_labelWindowWidth.insets = new Insets(0, 0, 5, 5);
		gbc_labelWindowWidth.gridx = 0;
		gbc_labelWindowWidth.gridy = 2;
		panelCentre.add(labelWindowWidth, gbc_labelWindowWidth);
		
		fieldWindowWidth = new JTextField();
		GridBagConstraints gbc_fieldWindowWidth = new GridBagConstraints();
		gbc_fieldWindowWidth.insets = new Insets(0, 0, 5, 0);
		gbc_fieldWindowWidth.fill = GridBagConstraints.HORIZONTAL;
		gbc_fieldWindowWidth.gridx = 1;
		gbc_fieldWindowWidth.gridy = 2;
		panelCentre.add(fieldWindowWidth, gbc_fieldWindowWidth);
		// Ten columns set the preferred width; the horizontal fill then widens the field to its
		// cell.
		fieldWindowWidth.setColumns(10);
		
		labelWindowHeight = new JLabel("ウィンドウ縦長さ");
		GridBagConstraints gbc_labelWindowHeight = new GridBagConstraints();
		gbc_labelWindowHeight.insets = new Insets(0, 0, 5, 5);
		gbc_labelWindowHeight.gridx = 0;
		gbc_labelWindowHeight.gridy = 3;
		panelCentre.add(labelWindowHeight, gbc_labelWindowHeight);
		
		fieldWindowHeight = new JTextField();
		GridBagConstraints gbc_fieldWindowHeight = new GridBagConstraints();
		gbc_fieldWindowHeight.insets = new Insets(0, 0, 5, 0);
		gbc_fieldWindowHeight.fill = GridBagConstraints.HORIZONTAL;
		gbc_fieldWindowHeight.gridx = 1;
		gbc_fieldWindowHeight.gridy = 3;
		panelCentre.add(fieldWindowHeight, gbc_fieldWindowHeight);
		fieldWindowHeight.setColumns(10);
		
		labelSongLimit = new JLabel("選曲曲数");
		GridBagConstraints gbc_labelSongLimit = new GridBagConstraints();
		gbc_labelSongLimit.insets = new Insets(0, 0, 5, 5);
		gbc_labelSongLimit.gridx = 0;
		gbc_labelSongLimit.gridy = 4;
		panelCentre.add(labelSongLimit, gbc_labelSongLimit);
		
		fieldSongLimit = new JTextField();
		GridBagConstraints gbc_fieldSongLimit = new GridBagConstraints();
		gbc_fieldSongLimit.insets = new Insets(0, 0, 5, 0);
		gbc_fieldSongLimit.fill = GridBagConstraints.HORIZONTAL;
		gbc_fieldSongLimit.gridx = 1;
		gbc_fieldSongLimit.gridy = 4;
		panelCentre.add(fieldSongLimit, gbc_fieldSongLimit);
		fieldSongLimit.setColumns(10);
		
		labelSaveSongLog = new JLabel("曲情報の出力");
		GridBagConstraints gbc_labelSaveSongLog = new GridBagConstraints();
		gbc_labelSaveSongLog.insets = new Insets(0, 0, 5, 5);
		gbc_labelSaveSongLog.gridx = 0;
		gbc_labelSaveSongLog.gridy = 5;
		panelCentre.add(labelSaveSongLog, gbc_labelSaveSongLog);
		
		// Row 5 pairs this checkbox with labelSaveSongLog; its state becomes the saveScoreLog key.
		chkboxSaveScoreLog = new JCheckBox("");
		GridBagConstraints gbc_chkboxSaveScoreLog = new GridBagConstraints();
		gbc_chkboxSaveScoreLog.insets = new Insets(0, 0, 5, 0);
		gbc_chkboxSaveScoreLog.gridx = 1;
		gbc_chkboxSaveScoreLog.gridy = 5;
		panelCentre.add(chkboxSaveScoreLog, gbc_chkboxSaveScoreLog);
		
		panelSouth = new JPanel();
		contentPane.add(panelSouth, BorderLayout.SOUTH);
		GridBagLayout gbl_panelSouth = new GridBagLayout();
		gbl_panelSouth.columnWidths = new int[]{0, 311, 0};
		gbl_panelSouth.rowHeights = new int[]{0, 0};
		// Column 1 takes all spare width, so the notice label grows while the button keeps its
		// preferred size.
		gbl_panelSouth.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panelSouth.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		panelSouth.setLayout(gbl_panelSouth);
		
		btnSaveAndExit = new JButton("保存して終了");
		// Reads the form, writes it as JSON to PATH, then ends the process. On bad input or a failed
		// write it shows a message and the form stays open.
		btnSaveAndExit.addActionListener(e -> {
			// 情報収集
			boolean boolVersionCheck = chkboxVersionCheck.isSelected();
			boolean boolLibUpdateCheck = chkboxLibraryUpdateCheck.isSelected();
			// The return in the catch below means all three are assigned before the map is filled.
			int intWindowWidth, intWindowHeight, intSongLimit;
			try {
				// Text is parsed as is: empty text, spaces, decimals like 12.5 or values past the
				// int range throw, while 0 and negatives such as -5 are accepted unchanged; the
				// first bad field stops parsing of the rest.
				intWindowWidth = Integer.parseInt(fieldWindowWidth.getText());
				intWindowHeight = Integer.parseInt(fieldWindowHeight.getText());
				intSongLimit = Integer.parseInt(fieldSongLimit.getText());
			} catch (NumberFormatException ex) {
				// With a null parent the dialog is not tied to this frame; after it closes the
				// form keeps the user's input.
				JOptionPane.showMessageDialog(null, "数値の入力が不正です。例外："+ex.getLocalizedMessage());
				return;
			}
			boolean boolSaveScoreLog = chkboxSaveScoreLog.isSelected();

			// 入力をマップにまとめる
			Map<String, Object> config = new HashMap<>();
			config.put("checkVersion", boolVersionCheck);
			config.put("checkLibraryUpdates", boolLibUpdateCheck);
			// Values stay boxed Integer and Boolean, so JSON gets numbers and true or false rather
			// than strings.
			config.put("windowWidth", intWindowWidth);
			config.put("windowHeight", intWindowHeight);
			config.put("songLimit", intSongLimit);
			config.put("saveScoreLog", boolSaveScoreLog);
			// Jacksonインスタンス生成
			ObjectMapper mapper = new ObjectMapper();
			// The pretty printer gives indented, multi-line output instead of a single line.
			ObjectWriter writer = mapper.writer(new DefaultPrettyPrinter());
			// ファイル書き込み
			try {
				// Overwrites any existing file with exactly these six keys; other keys present in
				// an old file are lost.
				writer.writeValue(Paths.get(PATH).toFile(), config);
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(null, "ファイル書き込みに失敗しました。例外："+ex.getLocalizedMessage());
				return;
			}
			// Reached only after a successful write.
			System.exit(0);
		});
		GridBagConstraints gbc_btnSaveAndExit = new GridBagConstraints();
		gbc_btnSaveAndExit.insets = new Insets(0, 0, 0, 5);
		gbc_btnSaveAndExit.gridx = 0;
		gbc_btnSaveAndExit.gridy = 0;
		panelSouth.add(btnSaveAndExit, gbc_btnSaveAndExit);
		
		labelScoreLogNotice = new JLabel("曲情報の出力は現在使用していません。");
		GridBagConstraints gbc_labelScoreLogNotice = new GridBagConstraints();
		// Fills its whole cell in column 1, which holds the spare width of the south panel.
		gbc_labelScoreLogNotice.fill = GridBagConstraints.BOTH;
		gbc_labelScoreLogNotice.gridx = 1;
		gbc_labelScoreLogNotice.gridy = 0;
		panelSouth.add(labelScoreLogNotice, gbc_labelScoreLogNotice);
		
	}

}
