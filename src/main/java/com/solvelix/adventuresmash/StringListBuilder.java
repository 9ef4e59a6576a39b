package com.solvelix.adventuresmash;

class StringListBuilder {
  String items[] = Arrays2.emptyStrings;
  int size = 0;

  public final StringListBuilder withCapacity(int capacity) {
    if (capacity < 1) {
      capacity = 1;
    }
    this.items = Arrays2.newStrings(capacity);
    return this;
  }

  public final void append(String value) {
    if (this.size == Arrays2.arrayLength(this.items)) {
      this.items = Arrays2.resizeStrings(this.items, Arrays2.arrayLength(this.items) * 2);
    }
    int prev = this.size;
    this.size = prev + 1;
    this.items[prev] = value;
  }

  public final String join() {
    String sepValue = "";
    String r = "";
    if (this.size < 2) {
      r = this.items[0];
    } else {
      r = Arrays2.join(sepValue, (String[]) Arrays2.copyRange(this.items, 0, this.size));
    }
    return r;
  }
}
