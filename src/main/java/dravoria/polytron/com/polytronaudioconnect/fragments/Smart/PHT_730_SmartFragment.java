package dravoria.polytron.com.polytronaudioconnect.fragments.Smart;

/**
 * Smart screen of the PHT730: the home-theatre smart screen that PHT_250_SmartFragment holds.
 */
public class PHT_730_SmartFragment extends PHT_250_SmartFragment {
}
