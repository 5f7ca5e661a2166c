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
