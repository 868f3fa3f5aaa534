/*
 * Links the intro's data setup to its last page. The fragment takes the activity's
 * SetupDataViewModel and shows its progress until a final result arrives, then shows ready or
 * failed. Tapping a language stores the code at the same index in language_codes through
 * Translator.setLanguage.
 */
package com.garmedor.dutch5000wordswithpictures.vocabularies.language.fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.garmedor.dutch5000wordswithpictures.R
import com.garmedor.dutch5000wordswithpictures.app_introductions.SetupDataViewModel
import com.garmedor.dutch5000wordswithpictures.settings.helpers.translation.Translator

/**
 * The intro's last page: it shows how far the data setup has come and lets the user pick the
 * language that Translator then uses.
 */
class SetLanguageFragment : Fragment(R.layout.fragment_set_language) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this page sees the same setup the activity started rather
        // than a new one.
        val setupDataViewModel = ViewModelProvider(requireActivity()).get(SetupDataViewModel::class.java)
        val tvDataStatus = view.findViewById<TextView>(R.id.tvDataStatus)
        // While isDownloadFinished has no value, each progress value, say 40, is shown through
        // data_progress; once it is set, later progress no longer overwrites the result.
        setupDataViewModel.dataViewModel.observe(viewLifecycleOwner) { progress ->
            if (setupDataViewModel.isDownloadFinished.value == null) {
                tvDataStatus.text = getString(R.string.data_progress, progress)
            }
        }
        // LiveData sends its current value when observed, so a result reached before this page
        // opened still shows.
        setupDataViewModel.isDownloadFinished.observe(viewLifecycleOwner) { finished ->
            tvDataStatus.setText(if (finished) R.string.data_ready else R.string.data_failed)
        }

        val codes = resources.getStringArray(R.array.language_codes)
        val names = resources.getStringArray(R.array.language_names)
        val lvLanguages = view.findViewById<ListView>(R.id.lvLanguages)
        lvLanguages.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, names)
        // codes and names are matched by index, so both arrays must list the languages in the same
        // order.
        lvLanguages.setOnItemClickListener { _, _, position, _ ->
            Translator.setLanguage(codes[position])
        }
    }
}
