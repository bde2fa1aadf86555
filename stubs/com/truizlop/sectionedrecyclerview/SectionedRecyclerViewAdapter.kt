// Stand-in for the SectionedRecyclerViewAdapter library, which no registry serves: a
// RecyclerView adapter whose rows are, section by section, a header, the section's items and an
// optional footer.
package com.truizlop.sectionedrecyclerview

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class SectionedRecyclerViewAdapter<H : RecyclerView.ViewHolder, VH : RecyclerView.ViewHolder, F : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class Row(val type: Int, val section: Int, val position: Int)

    private fun rowCount(section: Int) = 1 + getItemCountForSection(section) + if (hasFooterInSection(section)) 1 else 0

    // Walks the sections to the one that holds the position, without building the whole list.
    private fun row(position: Int): Row {
        var first = 0
        for (section in 0 until getSectionCount()) {
            val count = rowCount(section)
            if (position < first + count) {
                val offset = position - first
                return when {
                    offset == 0 -> Row(TYPE_HEADER, section, -1)
                    offset == count - 1 && hasFooterInSection(section) -> Row(TYPE_FOOTER, section, -1)
                    else -> Row(TYPE_ITEM, section, offset - 1)
                }
            }
            first += count
        }
        throw IndexOutOfBoundsException("position $position of $first")
    }

    override fun getItemCount(): Int = (0 until getSectionCount()).sumOf { rowCount(it) }

    /**
     * View types are fixed per kind of row: -1 for a header, -2 for a footer, -3 for an item. The
     * library also lets a subclass choose per-section types through overridable methods, which
     * this stub does not offer.
     */
    override fun getItemViewType(position: Int): Int = row(position).type

    fun isSectionHeaderPosition(position: Int): Boolean = row(position).type == TYPE_HEADER

    fun isSectionFooterPosition(position: Int): Boolean = row(position).type == TYPE_FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_HEADER -> onCreateSectionHeaderViewHolder(parent, viewType)
        TYPE_FOOTER -> onCreateSectionFooterViewHolder(parent, viewType)
        else -> onCreateItemViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = row(position)
        when (row.type) {
            TYPE_HEADER -> onBindSectionHeaderViewHolder(holder as H, row.section)
            TYPE_FOOTER -> onBindSectionFooterViewHolder(holder as F, row.section)
            else -> onBindItemViewHolder(holder as VH, row.section, row.position)
        }
    }

    protected abstract fun getSectionCount(): Int
    protected abstract fun getItemCountForSection(section: Int): Int
    protected abstract fun hasFooterInSection(section: Int): Boolean
    protected abstract fun onCreateSectionHeaderViewHolder(parent: ViewGroup, viewType: Int): H
    protected abstract fun onCreateSectionFooterViewHolder(parent: ViewGroup, viewType: Int): F
    protected abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH
    protected abstract fun onBindSectionHeaderViewHolder(holder: H, section: Int)
    protected abstract fun onBindSectionFooterViewHolder(holder: F, section: Int)
    protected abstract fun onBindItemViewHolder(holder: VH, section: Int, position: Int)

    private companion object {
        const val TYPE_HEADER = -1
        const val TYPE_FOOTER = -2
        const val TYPE_ITEM = -3
    }
}
