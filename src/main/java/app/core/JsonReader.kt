/*
 * Serves three unrelated uses through one source field and one pos counter, picked by the
 * constructor: a fixed-size object pool, a small JSON scanner over a String, and a builder that
 * turns stored AlertParams into an AlertDialog. In the pool, pos counts the filled slots. In the
 * scanner, pos is the read cursor. In the dialog use, pos holds the resolved theme id. Each method
 * casts source with as, so calling a method meant for another use throws ClassCastException.
 * readResponse drives readString, readBoolean and skipValue, which recurse into each other for
 * nested objects and arrays.
 */
package app.core

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View

import android.widget.ListView as RecycleListView

/**
 * Depending on the constructor used, holds an object pool, the text of a small JSON document
 * or the parameters of an alert dialog.
 */
class JsonReader {
    @JvmField
    val source: Any
    @JvmField
    var pos = 0

    constructor(source: String) { this.source = source }
    constructor(pos: Int, source: Array<JsonToken>) { this.pos = pos; this.source = source }
    constructor(context: Context) {
        // The theme is resolved from 0, then resolved again for the wrapper context; pos keeps the
        // first result, and createDialog passes it to AlertDialog.
        val theme = AlertDialog.resolveDialogTheme(context, 0)
        this.source = AlertParams(ContextThemeWrapper(context, AlertDialog.resolveDialogTheme(context, theme)))
        this.pos = theme
    }
    constructor(max: Int) {
        if (max <= 0) throw IllegalArgumentException("The max pool size must be > 0")
        // The slots start as null and pos starts at 0, which means the pool is empty.
        this.source = arrayOfNulls<Any>(max)
    }

    fun release(instance: Any) {
        val s = source as Array<Any?>
        // Only the filled slots 0 until pos are compared, by identity, so releasing the same
        // object twice throws IllegalStateException; an equal but distinct object is accepted.
        check(false == (0 until pos).any { s[it] === instance }) {
            "Already in the pool!"
        }
        // When the pool is full (pos equals size), the instance is dropped without error.
        if (pos < s.size) {
            s[pos++] = instance
        }
    }

    fun acquire(): Any? {
        val s = source as Array<Any?>
        if (pos > 0) {
            // Last in, first out: the most recently released object comes back first, and its slot
            // is cleared so the pool no longer references it.
            val lastInstance = s[--pos]
            s[pos] = null
            return lastInstance
        }
        return null
    }

    fun skipWhitespace() {
        val s = source as String
        // Every char at or below space counts as whitespace, control characters included.
        while (pos < s.length && s[pos] <= ' ') pos++
    }

    // Escapes are not decoded: the escaped character is kept as is, and \uXXXX becomes a bare 'u'.
    fun readString(): String {
        skipWhitespace()
        expect('"')
        val sb = StringBuilder()
        while (true) {
            val s = source as String
            if (pos >= s.length) throw bad()
            val c = s[pos++]
            if (c == '"') break
            if (c == '\\') {
                if (pos >= s.length) throw bad()
                val e = s[pos++]
                if (e !in setOf('"', '\\', '/', 'b', 'f', 'n', 'r', 't')) {
                    if (e != 'u') throw bad()
                    if (pos + 4 > s.length) throw bad()
                    pos += 4
                    sb.append('u')
                    continue
                }
                sb.append(e)
                continue
            }
            sb.append(c)
        }
        return sb.toString()
    }

    fun readBoolean(): Boolean {
        skipWhitespace()
        val s = source as String
        return when {
            // This is a prefix match only, so "trueX" reads as true and leaves pos on 'X' for the
            // caller's next check to reject.
            s.startsWith("true", pos) -> { pos += 4; true }
            s.startsWith("false", pos) -> { pos += 5; false }
            else -> throw bad()
        }
    }

    fun skipValue() {
        skipWhitespace()
        val s = source as String
        // At end of input the NUL sentinel falls through to the else branch and throws.
        val ch = if (pos < s.length) s[pos] else '\u0000'
        when (ch) {
            '"' -> readString()
            '{' -> readResponse(null, null)
            '[' -> {
                expect('[')
                skipWhitespace()
                if (!consume(']')) {
                    while (true) {
                        skipValue()
                        skipWhitespace()
                        if (consume(']')) break
                        expect(',')
                    }
                }
            }
            't' -> { if (s.startsWith("true", pos)) pos += 4 else throw bad() }
            'f' -> { if (s.startsWith("false", pos)) pos += 5 else throw bad() }
            'n' -> { if (s.startsWith("null", pos)) pos += 4 else throw bad() }
            else -> {
                if (ch == '-' || (ch in '0'..'9')) {
                    val start = pos
                    skipWhitespace()
                    val next = if (pos < s.length) s[pos] else '\u0000'
                    if (next == '-') pos++
                    while (pos < s.length) {
                        val d = s[pos]
                        // The scan is loose: any run of digits, '.', e, E, + and - is accepted, so
                        // "1e+-3" passes as a number.
                        if (d in '0'..'9' || d == '.' || d == 'e' || d == 'E' || d == '+' || d == '-') {
                            pos++
                        } else break
                    }
                    if (pos == start) throw bad()
                } else {
                    throw bad()
                }
            }
        }
    }

    /**
     * ok and isMember are one-element out arrays; an entry is written only when its key appears
     * with a boolean value, otherwise it keeps its prior value. If a key repeats, the last value
     * wins, and a non-boolean value under either key throws.
     */
    fun readResponse(ok: Array<Boolean>?, isMember: Array<Boolean>?) {
        expect('{')
        skipWhitespace()
        if (consume('}')) return
        while (true) {
            val key = readString()
            expect(':')
            when {
                "ok" == key && ok != null -> ok[0] = readBoolean()
                "is_member" == key && isMember != null -> isMember[0] = readBoolean()
                else -> skipValue()
            }
            skipWhitespace()
            // After each member the code needs either '}' or ',', so a trailing comma makes the
            // next readString fail.
            if (consume('}')) break
            expect(',')
        }
    }

    fun consume(c: Char): Boolean {
        skipWhitespace()
        val s = source as String
        // Whitespace is skipped before the test, so callers of consume and expect never skip it
        // themselves.
        if (pos < s.length && s[pos] == c) { pos++; return true }
        return false
    }

    fun expect(c: Char) {
        if (!consume(c)) throw bad()
    }

    /**
     * Every parse failure throws the same IllegalArgumentException, which carries no position.
     */
    private fun bad(): Throwable = IllegalArgumentException("member json")

    fun createDialog(): AlertDialog {
        val params = source as AlertParams
        val context = params.context
        val theme = pos
        val dialog = AlertDialog(context as ContextThemeWrapper, theme)
        val alert = dialog.controller
        val view = params.customView
        // Title and icon are applied only when there is no custom view.
        if (view == null) {
            params.title?.let {
                alert.title = it
                alert.titleView?.text = it
            }
            params.icon?.let {
                alert.icon = it
                alert.iconId = 0
                alert.iconView?.let { iv ->
                    iv.visibility = View.VISIBLE
                    iv.setImageDrawable(it)
                }
            }
        } else {
            alert.customView = view
        }
        if (params.adapter != null) {
            val lvView = params.inflater.inflate(alert.listLayout, null) as RecycleListView
            val layoutId = if (params.isSingleChoice) alert.multiChoiceItemLayout else alert.singleChoiceItemLayout
            val listAdapter = params.adapter
                ?: StableIdArrayAdapter(params.context, layoutId, android.R.id.text1, null)
            alert.adapter = listAdapter
            alert.checkedItem = params.checkedItem
            params.onItemClickListener?.let { lvView.setOnItemClickListener(ItemClickListener(params, alert)) }
            // 1 is AbsListView.CHOICE_MODE_SINGLE.
            if (params.isSingleChoice) lvView.choiceMode = 1
            alert.listView = lvView
        }
        // Every dialog built here is cancelable, including by touching outside it, and has its
        // cancel and dismiss listeners cleared; a key listener is set only when params has one.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener(null)
        dialog.setOnDismissListener(null)
        val onKey = params.onKeyListener
        if (onKey != null) dialog.setOnKeyListener(onKey)
        return dialog
    }
}
