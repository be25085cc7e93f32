package dravoria.polytron.com.polytronaudioconnect.fragments.DVD;

/**
 * DVD screen of the IRPAS10D28: the IR remote screen that IRPAS_8E28_DVDFragment holds.
 */
public class IRPAS_10D28_DVDFragment extends IRPAS_8E28_DVDFragment {
}
