// Plain stand-in of the game for this build: a list tag (id 9) of elements of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    /** Appends the element; false (not added) if its type differs from the elements already held. */
    public boolean add(Tag tag) {
        if (!list.isEmpty() && tag.getId() != getElementType()) return false;
        return list.add(tag);
    }

    public Tag get(int index) { return list.get(index); }

    public int size() { return list.size(); }

    /** Id of the elements; 0 (end) while the list is empty. */
    public byte getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }

    @Override public byte getId() { return 9; }

    @Override public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : list) out.list.add(t.copy());
        return out;
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag t && list.equals(t.list); }

    @Override public int hashCode() { return list.hashCode(); }

    @Override public String toString() { return list.toString(); }
}
