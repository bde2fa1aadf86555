// Stand-in for the SectionedRecyclerViewAdapter library's span lookup, which no registry serves:
// section headers and footers take the whole row of the grid, items one cell.
package com.truizlop.sectionedrecyclerview

import androidx.recyclerview.widget.GridLayoutManager

class SectionedSpanSizeLookup(
    private val adapter: SectionedRecyclerViewAdapter<*, *, *>,
    private val layoutManager: GridLayoutManager
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
        if (adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position)) layoutManager.spanCount else 1
}
