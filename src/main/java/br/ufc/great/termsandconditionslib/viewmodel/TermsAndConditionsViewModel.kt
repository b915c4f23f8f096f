/*
 * Holds the state of a terms or privacy dialog with in-text search. The stored string for the
 * dialog type is read as LiveData and split at the first "<a href" into body text and link. A
 * search target yields match offsets, a current index cycles through them, and
 * highlightSelectedResult marks that match with a grey background span. Visibility values switch
 * between content, search navigation and a connection error view. A fetch starts in init on the
 * main dispatcher; if it throws while no text is loaded, the connection view is shown, and the
 * scope is cancelled in onCleared.
 */
package br.ufc.great.termsandconditionslib.viewmodel

import android.content.SharedPreferences
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.ufc.great.termsandconditionslib.R2
import br.ufc.great.termsandconditionslib.checker.TermsAndConditionsChecker
import br.ufc.great.termsandconditionslib.storage.indexesOf
import br.ufc.great.termsandconditionslib.storage.stringLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class TermsAndConditionsViewModel(
    sharedPreferences: SharedPreferences,
    dialogType: String,
) : ViewModel() {

    /**
     * Supplies the preferences and dialog type the constructor needs; requesting any other class
     * throws IllegalArgumentException.
     */
    class ViewModelFactory(
        private val sharedPreferences: SharedPreferences,
        private val dialogType: String,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(TermsAndConditionsViewModel::class.java)) {
                return TermsAndConditionsViewModel(sharedPreferences, dialogType) as T
            }
            throw IllegalArgumentException("Unable to construct TermsAndConditionsViewModel")
        }
    }

    /**
     * _text and _link each map their own stringLiveData for the dialogType key, so both follow
     * every change to the stored string.
     */
    private val _text: LiveData<String> =
        Transformations.map(sharedPreferences.stringLiveData(dialogType)) {
            extractText(it)
        }

    private val _link: LiveData<String> =
        Transformations.map(sharedPreferences.stringLiveData(dialogType)) {
            extractLink(it)
        }

    private val _target: MutableLiveData<String> = MutableLiveData()

    /**
     * Recomputed only when _target changes, not when _text changes; an empty or null target gives
     * an empty list, and a missing _text value gives null.
     */
    private val _resultIndexes: LiveData<ArrayList<Int>> = Transformations.map(_target) {
        if (it.isNullOrEmpty()) {
            arrayListOf()
        } else {
            _text.value?.indexesOf(it, true)
        }
    }

    private val _targetIndex: MutableLiveData<Int> = MutableLiveData()

    private val _titleRes: MutableLiveData<Int> = MutableLiveData()

    private val _highlightedText: MutableLiveData<SpannableString> = MutableLiveData()

    /**
     * switchMap rebuilds the inner mapping whenever the index changes, so the label follows both
     * the index and the result list; index 1 with three results reads "2/3".
     */
    private val _resultLabel = Transformations.switchMap(_targetIndex) {
        Transformations.map(_resultIndexes, PositionLabelMapper(it))
    }

    /**
     * Emits a new inner LiveData each time the text changes, and observers must observe that inner
     * LiveData to get navigation visibility; the lambda reads _connectionVisibility, declared
     * below, only when _text emits.
     */
    private val _resultLabelSource = Transformations.map(_text) {
        Transformations.map(_connectionVisibility, NavigationVisibilityMapper(it))
    }

    private val _navVisibility: MutableLiveData<Int> = MutableLiveData()

    private val _connectionVisibility: MutableLiveData<Int> = MutableLiveData()

    private val _actionVisibility: MutableLiveData<Int> = MutableLiveData()

    private val _contentVisibility: MutableLiveData<Int> = MutableLiveData()

    private val _connectionViewVisibility =
        Transformations.map(_connectionVisibility, ConnectionVisibilityMapper())

    private val _linkVisibility: LiveData<Int> =
        Transformations.map(_link, EmptyTextVisibilityMapper())

    /** Runs the fetch; cancelled when the view model is cleared. */
    private val fetchScope = CoroutineScope(Dispatchers.Main)

    init {
        updateTitle(dialogType)

        resetTargetIndex()
        setNavVisibility(visibility = View.GONE)
        _connectionVisibility.value = View.GONE
        _actionVisibility.value = View.GONE
        _contentVisibility.value = View.VISIBLE

        // Fetch Terms and Conditions
        fetchScope.launch {
            // A non-empty text value at failure time means stored text exists, so the dialog keeps
            // showing it instead of the connection error.
            try {
                val checker = TermsAndConditionsChecker(sharedPreferences)
                checker.fetchTermsAndPrivacy()
            } catch (e: Exception) {
                e.printStackTrace()
                if (text.value.isNullOrEmpty()) {
                    _connectionVisibility.value = View.VISIBLE
                    _contentVisibility.value = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Expects _targetIndex within the result list's bounds; nextResult and previousResult keep it
     * in 0 to size minus 1.
     */
    fun highlightSelectedResult() {
        if (_target.value.isNullOrEmpty()) {
            return
        }
        val results = _resultIndexes.value ?: return
        if (results.isNullOrEmpty()) return
        val index = results[_targetIndex.value!!]
        // A match at offset 40 for a 5-character target gives a span from 40 to 45, end exclusive.
        val endIndex = index + _target.value!!.length
        val highlightSpan = BackgroundColorSpan(Color.LTGRAY)
        // Starts from the plain current text each time, so only the selected match is highlighted.
        val spannableText = SpannableString(_text.value)
        spannableText.setSpan(
            highlightSpan, index, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        _highlightedText.value = spannableText
    }

    val connectionVisibility: LiveData<Int> get() = _connectionVisibility

    val highlightedText: LiveData<SpannableString> get() = _highlightedText

    val titleRes: LiveData<Int> get() = _titleRes

    val link: LiveData<String> get() = _link

    val text: LiveData<String> get() = _text

    val resultLabelSource: LiveData<LiveData<Int>> get() = _resultLabelSource

    val resultIndexes: LiveData<ArrayList<Int>> get() = _resultIndexes

    val resultLabel: LiveData<Any> get() = _resultLabel

    val connectionViewVisibility: LiveData<Int> get() = _connectionViewVisibility

    val linkVisibility: LiveData<Int> get() = _linkVisibility

    fun resetTargetIndex() {
        _targetIndex.value = 0
    }

    fun setNavVisibility(visibility: Int) {
        _navVisibility.value = visibility
    }

    val actionVisibility: LiveData<Int> get() = _actionVisibility

    val contentVisibility: LiveData<Int> get() = _contentVisibility

    val navVisibility: LiveData<Int> get() = _navVisibility

    val targetIndex: LiveData<Int> get() = _targetIndex

    val target: MutableLiveData<String> get() = _target

    /**
     * Requires the text to be loaded, since a null value throws on the non-null assertion.
     */
    fun clearHighlight() {
        _highlightedText.value = SpannableString(_text.value!!)
    }

    fun showNavigation() {
        _actionVisibility.value = View.VISIBLE
        _contentVisibility.value = View.INVISIBLE
    }

    /**
     * Wraps forward: with three results, index 2 returns to 0; no results resets the index to 0.
     */
    fun nextResult() {
        _targetIndex.value = if (_resultIndexes.value == null || _resultIndexes.value!!.isNullOrEmpty()
        ) 0 else if (_targetIndex.value!! < _resultIndexes.value!!.size - 1) _targetIndex.value?.plus(
            1
        ) else 0
    }

    /**
     * Wraps backward: index 0 with three results becomes 3 minus 1, which is 2; otherwise the
     * index drops by one.
     */
    fun previousResult() {
        _targetIndex.value =
            if (_resultIndexes.value == null || _resultIndexes.value!!.isNullOrEmpty()) 0
            else (if (_targetIndex.value!! > 0) _targetIndex.value else _resultIndexes.value!!.size)?.minus(
                1
            )
    }

    fun clearTarget() {
        // An empty rather than null target makes _resultIndexes emit an empty list, which
        // PositionLabelMapper turns into the default label.
        _target.value = ""
        _actionVisibility.value = View.GONE
        _contentVisibility.value = View.VISIBLE
    }

    /**
     * The link is everything from the first "<a href" to the end, tag included; without it the
     * link is empty and EmptyTextVisibilityMapper yields GONE.
     */
    private fun extractLink(text: String): String = if (text.contains("<a href")) {
        val linkStartIndex = text.indexOf("<a href")
        text.substring(linkStartIndex)
    } else ""

    /**
     * Keeps everything before the first "<a href", so body and link together rebuild the stored
     * string.
     */
    private fun extractText(text: String): String = if (text.contains("<a href")) {
        val linkStartIndex = text.indexOf("<a href")
        text.substring(0, linkStartIndex)
    } else text

    /**
     * Stops a fetch that is still running so it no longer writes to this view model's LiveData
     * after clearing.
     */
    override fun onCleared() {
        fetchScope.cancel()
    }

    /**
     * Only "terms_text" selects the terms title; every other dialog type gets the privacy policy
     * title.
     */
    private fun updateTitle(type: String) {
        _titleRes.value = if (type == "terms_text") {
            R2.string.termsAndConditionsDialog_text
        } else {
            R2.string.privacyPolicyDialog_text
        }
    }
}
