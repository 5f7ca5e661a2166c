package com.jalberix.wialon.domain.core

/**
 * Sort elements with natural order.
 */
fun <T : NamedItem> List<T>.sortedWithNaturalOrder(): List<T> {
    // A new NaturalOrderComparator is built per comparison; sortedWith is stable, so equal names
    // keep their input order.
    return sortedWith(Comparator { o1, o2 ->
        NaturalOrderComparator().compare(o1.name, o2.name)
    })
}

/**
 * Compares strings so that runs of digits are ordered by their numeric value ("unit 2" before
 * "unit 10") and letters ignore case; strings equal under these rules fall back to plain order.
 */
class NaturalOrderComparator : Comparator<String> {

    override fun compare(a: String, b: String): Int {
        var i = 0
        var j = 0
        while (i < a.length && j < b.length) {
            val ca = a[i]
            val cb = b[j]
            if (ca.isDigit() && cb.isDigit()) {
                val endA = digitsEnd(a, i)
                val endB = digitsEnd(b, j)
                val numA = a.substring(i, endA).trimStart('0')
                val numB = b.substring(j, endB).trimStart('0')
                // A longer number without leading zeros is the bigger one; equal lengths compare digit by digit.
                val result = if (numA.length != numB.length) numA.length - numB.length else numA.compareTo(numB)
                if (result != 0) return result
                i = endA
                j = endB
            } else {
                val result = ca.lowercaseChar().compareTo(cb.lowercaseChar())
                if (result != 0) return result
                i++
                j++
            }
        }
        val rest = (a.length - i) - (b.length - j)
        return if (rest != 0) rest else a.compareTo(b)
    }

    private fun digitsEnd(s: String, start: Int): Int {
        var end = start
        while (end < s.length && s[end].isDigit()) end++
        return end
    }
}
