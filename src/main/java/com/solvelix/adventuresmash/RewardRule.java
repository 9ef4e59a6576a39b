/*
 * Parses a comma-separated reward spec into a product name, two typed amounts, a count and a list
 * of conditions. setup feeds parseSpec, which fills the fields that the other methods read.
 * applyAll checks every condition against a BattleScreen, runActions applies each condition's
 * reward, and describe turns the two amounts into text.
 */
package com.solvelix.adventuresmash;

class RewardRule {
  int index = 0;

  public final int parseType(String name) {
    int type = 0;
    // Empty or unknown codes give 0, which isValid and describe both treat as no reward.
    if (name.compareTo("") != 0) {
      if (name.compareTo("C") == 0) {
        type = 1;
      } else if (name.compareTo("T") == 0) {
        type = 2;
      } else if (name.compareTo("A") == 0) {
        // Code A maps to 3, and describe has no label for 3, so that amount is not shown as text.
        type = 3;
      } else if (name.compareTo("ET") == 0) {
        type = 4;
      } else if (name.compareTo("EH") == 0) {
        type = 5;
      } else if (name.compareTo("MU") == 0) {
        type = 6;
      } else if (name.compareTo("SW") == 0) {
        type = 7;
      } else if (name.compareTo("SH") == 0) {
        type = 8;
      } else if (name.compareTo("ST") == 0) {
        type = 9;
      }
    }

    return type;
  }

  public final RewardRule setup(int index, String spec) {
    this.index = index;
    this.parseSpec(spec);
    return this;
  }

  String spec = "";
  String name = "";
  StoreProduct texture = null;

  public final boolean isValid() {
    // An empty name skips the lookup; otherwise texture is set as a side effect, and an unknown
    // product makes the rule invalid.
    if (this.name.length() != 0) {
      this.texture = StoreManager.findProduct(this.name);
      if (this.texture == null) {
        return false;
      }
    }

    // A valid rule also needs a nonzero count and at least one typed amount.
    return this.count != 0 && (this.primaryType != 0 || this.secondaryType != 0);
  }

  public final boolean applyAll(BattleScreen screen) {
    // A rule without conditions never applies; a rule with conditions applies only when all of
    // them are met.
    if (!this.actions.isEmpty()) {
      OfferIterator iterator = this.actions.toList();
      while (iterator.hasNext()) {
        if (!iterator.next().isMet(screen)) {
          return false;
        }
      }

      return true;
    }

    return false;
  }

  public final int runActions() {
    OfferIterator iterator = this.actions.toList();

    while (iterator.hasNext()) {
      OfferCondition2 condition = iterator.next();
      condition.applyReward();
    }

    return 0;
  }

  public final int parseInt(String text) {
    // Empty text gives 0. Widget is trimmed first, but whitespace-only or non-numeric text throws
    // NumberFormatException.
    return text.length() != 0 ? Integer.parseInt(text.trim()) : 0;
  }

  public final int parseSpec(String spec) {
    // The spec is cached: passing the same string again returns without clearing anything, and
    // because spec starts empty, setup with "" leaves every field at its default.
    if (this.spec.compareTo(spec) == 0) {
      return 0;
    } else {
      this.spec = spec;
      this.name = "";
      this.texture = null;
      this.amount = 0;
      this.secondAmount = 0;
      this.count = 0;
      this.primaryType = 0;
      this.secondaryType = 0;
      this.actions.clear();
      if (spec.length() == 0) {
        return 0;
      } else {
        // Widget: name, primary type, amount, secondary type, second amount, count, then condition
        // pairs. With fewer than six fields, everything stays cleared.
        String[] parts = StringUtils.split(spec, ",");
        if (StringUtils.arrayLength(parts) < 6) {
          return 0;
        } else {
          this.name = parts[0];
          this.primaryType = this.parseType(parts[1]);
          this.amount = this.parseInt(parts[2]);
          this.secondaryType = this.parseType(parts[3]);
          this.secondAmount = this.parseInt(parts[4]);
          this.count = this.parseInt(parts[5]);

          // The remaining fields come in pairs: condition name and value.
          for (int i = 8; i <= StringUtils.arrayLength(parts); i += 2) {
            OfferCondition2 condition = (new OfferCondition2()).configure(parts[i - 2], this.parseInt(parts[i - 1]), this);
            this.actions.push(condition);
          }
          return 0;
        }
      }
    }
  }

  public final String describe(String prefix) {
    String primaryName = "";
    // Example: primary C with 100, secondary T with 5 and prefix "Reward" give "Reward:100 Coins,5
    // Tickets"; with only the secondary amount the result is "Reward:5 Tickets".
    if (this.primaryType == 1) {
      primaryName = "Coins";
    } else if (this.primaryType == 2) {
      primaryName = "Tickets";
    } else if (this.primaryType == 4) {
      primaryName = "Turns";
    } else if (this.primaryType == 5) {
      primaryName = "Health";
    } else if (this.primaryType == 6) {
      primaryName = "Mulligan";
    } else if (this.primaryType == 7) {
      primaryName = "Swap";
    } else if (this.primaryType == 8) {
      primaryName = "Shuffle";
    } else if (this.primaryType == 9) {
      primaryName = "Stun";
    }

    String secondaryName = "";
    if (this.secondaryType == 1) {
      secondaryName = "Coins";
    } else if (this.secondaryType == 2) {
      secondaryName = "Tickets";
    } else if (this.secondaryType == 4) {
      secondaryName = "Turns";
    } else if (this.secondaryType == 5) {
      secondaryName = "Health";
    } else if (this.secondaryType == 6) {
      secondaryName = "Mulligan";
    } else if (this.secondaryType == 7) {
      secondaryName = "Swap";
    } else if (this.secondaryType == 8) {
      secondaryName = "Shuffle";
    } else if (this.secondaryType == 9) {
      secondaryName = "Stun";
    }

    if (primaryName.length() != 0) {
      if (prefix.length() != 0) {
        prefix = prefix + ":";
      }

      prefix = prefix + String.valueOf(this.amount) + " " + primaryName;
    }

    if (secondaryName.length() != 0) {
      // The colon follows the prefix only once, and the comma separates the two parts only when
      // both are present.
      if (prefix.length() != 0 && primaryName.length() == 0) {
        prefix = prefix + ":";
      }

      if (primaryName.length() != 0) {
        prefix = prefix + ",";
      }

      prefix = prefix + String.valueOf(this.secondAmount) + " " + secondaryName;
    }

    return prefix;
  }

  int amount = 0;

  int primaryType = 0;

  int secondaryType = 0;

  OfferCondition2List actions = (new OfferCondition2List()).build();

  int secondAmount = 0;

  int count = 0;
}
