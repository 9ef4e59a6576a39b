/*
 * Append-only list of ElementSpec: add grows the backing array when full, and toList passes this
 * array to a new ElementSpecIterator's init.
 */
package com.solvelix.adventuresmash;

class ConvertibleArray {
	static ElementSpec nil;
	ElementSpec[] items;
	int len;

	public final ConvertibleArray self() {
		return this;
	}

	public final void add(ElementSpec o) {
		// Growth to len*2+10 means the first add allocates 10 slots.
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (ElementSpec[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, ElementSpec.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final ElementSpecIterator toList() {
		return new ElementSpecIterator().init(this);
	}

	public final int size() {
		return this.len;
	}

	ConvertibleArray() {
		this.items = new ElementSpec[0];
		this.len = 0;
	}
}
