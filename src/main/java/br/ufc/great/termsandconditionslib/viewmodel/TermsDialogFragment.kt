/*
 * A dialog shows the stored terms or privacy text with in-text search and a link button, all
 * driven by a view model built from the preferences and the text key. onCreate reads both before
 * anything else, and the view model is created lazily from them, so it must not be touched
 * earlier. onCreateView binds the layout to the view model and wires observers into a chain. New
 * text clears the highlight, new search results either clear it or reset the target index, and a
 * target index change highlights that result and scrolls to it. The search term's emptiness
 * toggles navigation visibility, and hiding the action area also hides the keyboard.
 */
package br.ufc.great.termsandconditionslib.viewmodel

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import br.ufc.great.termsandconditionslib.DialogLayoutId
import br.ufc.great.termsandconditionslib.StringResourceId
import br.ufc.great.termsandconditionslib.databinding.DialogTermsAndConditionsBinding
import br.ufc.great.termsandconditionslib.storage.getTermsSharedPrefs

class TermsDialogFragment: DialogFragment(){

    private lateinit var sharedPreferences: SharedPreferences

    private lateinit var dialogType: String

    private val application by lazy {
        requireNotNull(activity).application
    }

    /**
     * Keyed to this fragment, so the same view model instance is returned for this fragment's
     * lifetime.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, TermsAndConditionsViewModel.ViewModelFactory(sharedPreferences, dialogType)).get(TermsAndConditionsViewModel::class.java)
    }

    companion object {

        /**
         * Passes the key through arguments so onCreate can read it back when the fragment is
         * recreated.
         */
        fun newInstance(dialogTextKey: String): TermsDialogFragment {
            val termsDialog = TermsDialogFragment()
            val args = Bundle()
            args.putString("dialog_text_key", dialogTextKey)
            termsDialog.arguments = args
            return termsDialog
        }

    }

    /**
     * Turns a character offset into a scroll position, e.g. indexes [120, 480] with targetIndex 1
     * gives offset 480, then the line holding it, then that line's top pixel y, then a scroll to
     * (0, y). targetIndex must be inside the index list. Nothing happens before the text view has
     * a layout.
     */
    private fun scrollToResult(binding: DialogTermsAndConditionsBinding, targetIndex: Int){
        val bodyText = binding.bodyText
        val scrollView = binding.contentScroll
        val layout: Layout? = bodyText.layout

        if(layout != null){
            val indexes = binding.model!!.resultIndexes.value
            if(indexes != null && indexes.size > 0){
                val indexChar = indexes[targetIndex]
                val line = layout.getLineForOffset(indexChar)
                val y = layout.getLineTop(line)
                scrollView.scrollTo(0, y)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        sharedPreferences = application.getTermsSharedPrefs()
        // The !! throws when the fragment was created without newInstance's argument.
        dialogType = arguments?.getString("dialog_text_key")!!
        setStyle(DialogFragment.STYLE_NO_TITLE, StringResourceId.termsDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: DialogTermsAndConditionsBinding = DataBindingUtil.inflate(inflater, DialogLayoutId.dialogLayoutId, container, false)
        // Lets LiveData expressions in the layout refresh with this fragment's lifecycle.
        binding.lifecycleOwner = this
        binding.model = viewModel

        binding.logoImage.setOnClickListener { dismiss() }

        viewModel.text.observe(viewLifecycleOwner, Observer { text: String? ->
            if(text != null && text.isNotEmpty()){
                viewModel.clearHighlight()
            }
        })

        // Rebinds the negative button whenever the link text changes.
        viewModel.link.observe(viewLifecycleOwner, LinkObserver(binding))

        viewModel.targetIndex.observe(viewLifecycleOwner, Observer { targetIndex ->
            viewModel.highlightSelectedResult()
            scrollToResult(binding, targetIndex)
        })

        viewModel.target.observe(viewLifecycleOwner, Observer { target: String? ->
            if(target != null){
                if(target.isNotEmpty()){
                    viewModel.setNavVisibility(View.VISIBLE)
                }else{
                    viewModel.setNavVisibility(View.GONE)
                }
            }
        })

        viewModel.resultIndexes.observe(viewLifecycleOwner, Observer { resultIndexes : ArrayList<Int>? ->
            if(resultIndexes != null){
                if(resultIndexes.size == 0){
                    viewModel.clearHighlight()
                }else{
                    viewModel.resetTargetIndex()
                }
            }
        })

        // Hides the soft keyboard from the search input when the action area becomes GONE, so it
        // does not stay open over hidden controls.
        viewModel.actionVisibility.observe(viewLifecycleOwner, Observer { visibility: Int? ->
            if(visibility != null && visibility == View.GONE){
                val imm : InputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(binding.inputText.windowToken, 0)
            }
        })

        return binding.root
    }

    private inner class LinkObserver(private val binding: DialogTermsAndConditionsBinding): Observer<String>{

        inner class LinkClickListener(private val text: String): View.OnClickListener{
            override fun onClick(view: View?) {
                // Closes the dialog before opening the link, so it is not left on screen behind
                // the launched activity.
                dismiss()
                val intent = Intent(Intent.ACTION_VIEW)
                // the link is the first double-quoted part of the text
                intent.data = Uri.parse(text.split("\"")[1])
                startActivity(intent)
            }
        }

        override fun onChanged(text: String?) {
            if(text != null && text.isNotEmpty()){
                // Empty or null text leaves the previous listener in place.
                binding.negativeButton.setOnClickListener(LinkClickListener(text))
            }
        }
    }
}
