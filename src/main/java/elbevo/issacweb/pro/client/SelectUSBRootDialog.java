/*
 * Modal picker that lists USB drive roots and passes the chosen one to the native layer. The rows
 * come from m_CMS.JNI_USBGetList as a '|'-separated string, or from a fixed sample string when no
 * IssacWebCMS is given. On a non-Windows system a search label is appended as the last row, and
 * releasing the mouse on that row opens a directory chooser whose result is inserted just above
 * it. OK and the window close button both go through closeDialog, which refuses to close until a
 * row is selected and then calls JNI_USBSetDrive; Cancel closes without setting a drive. The
 * caller reads the outcome afterwards through getRetString.
 */
package elbevo.issacweb.pro.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class SelectUSBRootDialog extends JDialog {
    // GUI 변수선언
    private JScrollPane jScrollPane1;
    private JButton jButton_OK;
    private JList jList1;
    private JButton jButton_CANCEL;
    private JLabel jLabel1;

    /**
     * Outcome read by getRetString: "OK" from the OK button, "Cancel" from the Cancel button, and
     * null if the dialog was closed from the window frame.
     */
    private String retString;

    /**
     * When null, getUSBList uses a fixed sample list and closeDialog skips the native drive call.
     */
    private IssacWebCMS m_CMS=null;
    private MessageResource mr = MessageResource.getInstance();

    /**
     * Main method to display this JDialog
     */
    public static void main(String[] args) {
        // Standalone launch with a blank owner frame and no IssacWebCMS, so the sample drive list
        // is shown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                SelectUSBRootDialog inst = new SelectUSBRootDialog(frame);
                inst.setVisible(true);
            }
        });
    }

    public SelectUSBRootDialog(JFrame frame) {
        super(frame, true);
        initGUI();
        // Centering uses the size fixed at the end of initGUI, so initGUI must run before this.
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        setLocation(
                (screenSize.width - this.getSize().width) / 2,
                (screenSize.height - this.getSize().height) / 2
                );
        getUSBList(mr.getResourceBundle().getString("selectUSBRoot.search"));
    }

    /**
     * Same as the one-argument constructor, but m_CMS is stored before getUSBList runs, so the
     * list comes from the native call.
     */
    public SelectUSBRootDialog(IssacWebCMS m_CMS, JFrame frame) {
        super(frame, true);
        this.m_CMS = m_CMS;
        initGUI();
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        setLocation(
                (screenSize.width - this.getSize().width) / 2,
                (screenSize.height - this.getSize().height) / 2
                );
        getUSBList(mr.getResourceBundle().getString("selectUSBRoot.search"));
    }

    private void initGUI() {
        try {
        	setTitle(mr.getResourceBundle().getString("title.usb"));
            // With no layout manager every component is placed by its own setBounds call, and the
            // BorderLayout.CENTER constraint below has no effect.
            getContentPane().setLayout(null);
            this.setResizable(false);
            {
                jScrollPane1 = new JScrollPane();
                getContentPane().add(jScrollPane1, BorderLayout.CENTER);
                {
                    jScrollPane1.setBounds(12, 27, 288, 107);
                    {
                        jList1 = new JList();
                        jScrollPane1.setViewportView(jList1);
                        jList1.setBounds(13, 28, 285, 115);
                        jList1.addMouseListener(new MouseAdapter() {
                            public void mouseReleased(MouseEvent evt) {
                                jList1MouseReleased(evt);
                            }
                        });
                    }
                }
            }
            {
                // The close button goes through closeDialog alone, which keeps the dialog open
                // until a drive is chosen.
                this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
                this.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent evt) {
                        closeDialog(evt);
                    }
                });
                this.addComponentListener(new ComponentAdapter() {
                    public void componentMoved(ComponentEvent evt) {
                        formcomponentMoved(evt);
                    }
                });
                this.addWindowFocusListener(new WindowFocusListener() {
                    public void windowLostFocus(WindowEvent evt) {
                        formWindowLostFocus(evt);
                    }
                    public void windowGainedFocus(WindowEvent evt) {
                    }
                });
            }
            {
                jLabel1 = new JLabel();
                getContentPane().add(jLabel1);
                jLabel1.setText(mr.getResourceBundle().getString("selectUSBRoot.message"));
                jLabel1.setBounds(12, 7, 316, 15);
            }
            {
                jButton_OK = new JButton();
                getContentPane().add(jButton_OK);
                jButton_OK.setText(mr.getResourceBundle().getString("button.confirm"));
                jButton_OK.setBounds(60, 141, 90, 25);
                jButton_OK.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        jButton_OKActionPerformed(evt);
                    }
                });
            }
            {
                jButton_CANCEL = new JButton();
                getContentPane().add(jButton_CANCEL);
                jButton_CANCEL.setText(mr.getResourceBundle().getString("button.cancel"));
                jButton_CANCEL.setBounds(160, 141, 90, 25);
                jButton_CANCEL.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        jButton_CancelActionPerformed(evt);
                    }
                });
            }
            pack();
            // Fixed size that replaces what pack computed; the constructors center the dialog
            // using this size.
            this.setSize(315, 205);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the move handler both raise the dialog above other windows whenever it loses focus
     * or is moved.
     */
    private void formWindowLostFocus(WindowEvent evt) {
        setAlwaysOnTop(true);
    }

    private void formcomponentMoved(ComponentEvent evt) {
        setAlwaysOnTop(true);
    }

    private void jList1MouseReleased(MouseEvent evt) {
        // Index of the clicked row, kept so it can be reselected after the list is rebuilt.
        // Example: four drives put the label at index 4; after a directory is chosen the path
        // lands at index 4 and the label moves to 5, so reselecting 4 selects the chosen path.
        int nLastItem = jList1.getSelectedIndex();
        // Reacts only when the last row is selected; on a non-Windows system that row is the
        // search label added by getUSBList. Cancelling the chooser clears the selection, so the
        // label is never taken as a drive.
        if ( (jList1.getModel().getSize() - 1) == jList1.getSelectedIndex()) {
            String strOS = System.getProperty("os.name");

            // 윈도우가 아니면 마지막 항목으로 디렉터리를 직접 선택
            if (strOS.startsWith("Windows")==false)
            {
                JFileChooser usbChooser = new JFileChooser();
                usbChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = usbChooser.showOpenDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION)
                {
                    getUSBList(mr.getResourceBundle().getString("selectUSBRoot.search"),usbChooser.getSelectedFile().toString());
                    jList1.setSelectedIndex(nLastItem);
                }
                else
                    jList1.clearSelection();
            }
        }
    }

    /**
     * retString is set before closeDialog, so it stays "OK" even if closeDialog keeps the dialog
     * open for lack of a selection.
     */
    private void jButton_OKActionPerformed(ActionEvent evt) {
        retString="OK";
        closeDialog(null);
    }

    /**
     * Closes without the selection check and without passing any drive to the native layer.
     */
    private void jButton_CancelActionPerformed(ActionEvent evt) {
        retString = "Cancel";
        setVisible(false);
        dispose();
    }

    private void closeDialog(WindowEvent evt) {
        // The selected row's text is a drive root or, on a non-Windows system, a directory picked
        // through the chooser.
        String strSelectedDrv = (String)jList1.getSelectedValue();
        if(strSelectedDrv==null)
        {
            MessageDialog msgdlg = new MessageDialog(this, true, mr.getResourceBundle().getString("selectUSBRoot.selectusb"));
            msgdlg.setVisible(true);
            // Rebuilding with the one-argument form drops any directory added earlier through the
            // chooser; the method then returns with the dialog still showing.
            getUSBList(mr.getResourceBundle().getString("selectUSBRoot.search"));
            return;
        }
        if(m_CMS!=null)
            m_CMS.JNI_USBSetDrive(strSelectedDrv);
        setVisible(false);
        dispose();
    }


    /**
     * Builds the rows from the native list (or the sample) split on '|', plus one extra slot. With
     * the sample string, split drops the trailing empty token, giving four entries and a five-slot
     * array whose index 4 holds strLastDrvName; on Windows that slot is left null.
     */
    private void getUSBList(String strLastDrvName){
        String strUSBList=null;
        if(m_CMS!=null)
        strUSBList = m_CMS.JNI_USBGetList();
        else
        {
            strUSBList="E:\\|F:\\|E:\\|F:\\|";
        }

        String[] arrUSBList = strUSBList.split("[|]");
        String [] arrUSBList_added = new String[arrUSBList.length+1];

        for(int i=0;i<arrUSBList.length;i++)
            arrUSBList_added[i] = arrUSBList[i];

        String strOS = System.getProperty("os.name");
        if(strOS.startsWith("Windows")==false)
            arrUSBList_added[arrUSBList.length] = strLastDrvName;

        setList(arrUSBList_added);
    }

    /**
     * Like the one-argument form but with two extra slots: selectPath goes right after the drives
     * and strLastDrvName last, so the search row stays at the end and can be clicked again. On
     * Windows both slots are left null.
     */
    private void getUSBList(String strLastDrvName, String selectPath){
        String strUSBList=null;
        if(m_CMS!=null)
            strUSBList = m_CMS.JNI_USBGetList();
        else
        {
            strUSBList="E:\\|F:\\|E:\\|F:\\|";
        }
        String[] arrUSBList = strUSBList.split("[|]");
        String [] arrUSBList_added = new String[arrUSBList.length+2];

        System.out.println(arrUSBList_added.length);

        for(int i=0;i<arrUSBList.length;i++)
            arrUSBList_added[i] = arrUSBList[i];

        String strOS = System.getProperty("os.name");
        if(strOS.startsWith("Windows")==false)
        {
            arrUSBList_added[arrUSBList.length] = selectPath;
            arrUSBList_added[arrUSBList.length+1] = strLastDrvName;
        }
        setList(arrUSBList_added);
    }



    /**
     * Replaces the whole list model, which also clears the current selection.
     */
    public void setList(String[] arrListElem){
        jList1.setListData(arrListElem);
    }

    /**
     * Unlike String.split, StringTokenizer treats every character of t as a delimiter and skips
     * empty tokens, so split("E:\\||F:\\", "|") yields two entries.
     */
    public static String[] split(String s, String t) {
        StringTokenizer st = new StringTokenizer(s, t);
        Vector<String> v = new Vector<String>();
        while (st.hasMoreTokens()) {
            v.addElement(st.nextToken());
        }
        String tmp[] = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            tmp[i] = v.elementAt(i);
        }
        return tmp;
    }

    public String getRetString()
    {
        return retString;
    }

}
