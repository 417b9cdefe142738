/*
 * Applet whose public methods each open one dialog on a newly created parent and, for most of
 * them, return that dialog's getRetString after setVisible(true). The two locale methods set the
 * English flag on the shared MessageResource instance instead; SelectUSBRootDialog, for one, reads
 * its texts through that instance.
 */
package elbevo.issacweb.pro.client;

import java.applet.Applet;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class TestApplet extends Applet {
    MessageResource mr = MessageResource.getInstance(); 

    public String krLocail() {
        // "0" goes with the Korean result here, and engLocail passes "1" for English.
        mr.setM_English("0");
        return "Korean";
    }

    public String engLocail() {
        mr.setM_English("1");
        return "English";
    }

    public void certView() {
        CertViewerDialog s = new CertViewerDialog(new JFrame());
        s.setVisible(true);
    }

    public String changePin() {
        ChangePinDialog s = new ChangePinDialog(new JFrame());
        s.setVisible(true);
        return s.getRetString();
    }

    public String selectUserCert() {
        SelectUserCertDialog s = new SelectUserCertDialog(new JFrame());
        s.setVisible(true);
        return s.getRetString();
    }

    public String selectUSBRoot() {
        // Uses the constructor without IssacWebCMS, so the sample drive list is shown and no drive
        // reaches the native layer. The modal dialog blocks here until closed, and the result is
        // "OK", "Cancel" or null.
        SelectUSBRootDialog s = new SelectUSBRootDialog(new JFrame());
        s.setVisible(true);
        return s.getRetString();
    }

    public String exportCnk() {
        ExportCnkDialog s = new ExportCnkDialog(new JFrame());
        s.setVisible(true);
        return s.getRetString();
    }

    public String importCnk() {
        ImportCnkDialog s = new ImportCnkDialog(new JFrame());
        s.setVisible(true);
        return s.getRetString();
    }

    public void message() {
        MessageDialog s = new MessageDialog(new JDialog(), true,
                "테스트테스트중");
        s.setVisible(true);
    }

    public String selectStorage() {
        SelectStorageDialog s = new SelectStorageDialog(new JFrame());
        s.setVisible(true);
        return s.getRetString();
    }

    public String inputPin() {
         InputPinDialog s = new InputPinDialog(new JFrame());
         s.setVisible(true);
         return s.getRetString();
    }

    public String inputNewPin() {
         InputNewPinDialog s = new InputNewPinDialog(new JFrame());
         s.setVisible(true);
         return s.getRetString();
    }

    public String inputVID()
    {
        InputVIDDialog s = new InputVIDDialog(new JFrame());
         s.setVisible(true);
         return s.getRetString();
    }

    public String importOrExport()
    {
       ImportOrExportDialog s = new ImportOrExportDialog(new JFrame());
        s.setVisible(true);
        return s.getRetString();
    }

    public String MakeIRMessage()
    {
        MakeIRMessageDialog s = new MakeIRMessageDialog(new JFrame());
        s.setVisible(true);
        // Always returns null; the dialog's outcome is not read.
        return null;
    }
}
