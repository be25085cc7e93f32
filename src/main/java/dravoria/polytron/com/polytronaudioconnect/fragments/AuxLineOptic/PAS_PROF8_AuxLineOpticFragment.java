package dravoria.polytron.com.polytronaudioconnect.fragments.AuxLineOptic;

/**
 * Aux / line / optical screen of the PASPRO8F3: PAS_PROF7_AuxLineOpticFragment already handles this
 * model.
 */
public class PAS_PROF8_AuxLineOpticFragment extends PAS_PROF7_AuxLineOpticFragment {
}
