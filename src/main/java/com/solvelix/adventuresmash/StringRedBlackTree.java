/*
 * Maps String keys to TreeValue values in a red-black search tree, ordered by the subclass's
 * compare. put finds an empty slot, links a red node and calls fixAfterInsert. That method
 * recolors and rotates upward with rotateLeft and rotateRight until no red node has a red parent,
 * then blackens the root. find and getValue walk the same comparison path read-only, and getValue
 * returns null when the key is absent.
 */
package com.solvelix.adventuresmash;

// Node colors: -1 is red, 1 is black
abstract class StringRedBlackTree {
   StringTreeNode root = null;

   public final StringRedBlackTree asTree() {
      return this;
   }

   /**
    * A positive compare moves right, a negative one left, and zero stops on the match; null means
    * no such key.
    */
   public final StringTreeNode find(String key) {
      StringTreeNode node = this.root;
      while(node != null) {
         int order = this.compare(key, node.key);
         if(order > 0) {
            node = node.right;
            continue;
         }

         if(order >= 0) {
            break;
         }

         node = node.left;
      }

      return node;
   }

   public final TreeValue getValue(String key) {
      StringTreeNode node = this.find(key);
      // A null result cannot tell a missing key from a key stored with a null value.
      return node != null ? node.value : null;
   }

   /**
    * node.right must be non-null. It replaces node under the parent, or as root, node becomes its
    * left child, and the pivot's old left subtree moves to node's right so order holds. Returns 0.
    */
   public final int rotateLeft(StringTreeNode node) {
      StringTreeNode pivot = node.right;
      node.right = pivot.left;
      if(pivot.left != null) {
         pivot.left.parent = node;
      }

      pivot.parent = node.parent;
      if(node.parent != null) {
         if(node == node.parent.left) {
            node.parent.left = pivot;
         } else {
            node.parent.right = pivot;
         }
      } else {
         this.root = pivot;
      }

      pivot.left = node;
      node.parent = pivot;
      return 0;
   }

   /**
    * node.left must be non-null; the left child rises in node's place and its old right subtree
    * becomes node's left.
    */
   public final int rotateRight(StringTreeNode node) {
      StringTreeNode pivot = node.left;
      node.left = pivot.right;
      if(pivot.right != null) {
         pivot.right.parent = node;
      }

      pivot.parent = node.parent;
      if(node.parent != null) {
         if(node == node.parent.right) {
            node.parent.right = pivot;
         } else {
            node.parent.left = pivot;
         }
      } else {
         this.root = pivot;
      }

      pivot.right = node;
      node.parent = pivot;
      return 0;
   }

   /**
    * The loop continues while the parent is red and has a parent of its own. Example with keys
    * "a", "b", "c" inserted in order: "c" has no uncle, so "b" turns black, "a" red, and
    * rotateLeft("a") roots the tree at "b".
    */
   public final int fixAfterInsert(StringTreeNode node) {
      while(node.parent != null && node.parent.color == -1 && node.parent.parent != null) {
         if(node.parent == node.parent.parent.left) {
            StringTreeNode uncle = node.parent.parent.right;
            // A red uncle lets the red move up to the grandparent, and checking resumes two levels
            // higher.
            if(uncle != null && uncle.color == -1) {
               node.parent.color = 1;
               uncle.color = 1;
               uncle.parent.color = -1;
               node = uncle.parent;
               continue;
            }

            // An inner child is first rotated to the outer side, so one rotation at the
            // grandparent completes the repair.
            if(node == node.parent.right) {
               node = node.parent;
               this.rotateLeft(node);
            }

            node.parent.color = 1;
            node.parent.parent.color = -1;
            this.rotateRight(node.parent.parent);
            continue;
         }

         StringTreeNode uncle = node.parent.parent.left;
         if(uncle != null && uncle.color == -1) {
            node.parent.color = 1;
            uncle.color = 1;
            uncle.parent.color = -1;
            node = uncle.parent;
            continue;
         }

         if(node == node.parent.left) {
            node = node.parent;
            this.rotateRight(node);
         }

         node.parent.color = 1;
         node.parent.parent.color = -1;
         this.rotateLeft(node.parent.parent);
      }

      this.root.color = 1;
      return 0;
   }

   // Returns true when a new node was inserted; an existing key is left unchanged
   public final boolean put(String key, TreeValue value) {
      boolean inserted = false;
      StringTreeNode node = this.root;
      StringTreeNode parent = null;
      // After the loop, order holds the last comparison and chooses which side of parent gets the
      // new node.
      int order = 0;
      while(node != null) {
         order = this.compare(key, node.key);
         if(order > 0) {
            parent = node;
            node = node.right;
            continue;
         }

         if(order >= 0) {
            // An existing key keeps its old value; the new value is dropped and false is returned.
            return inserted;
         }

         parent = node;
         node = node.left;
      }

      StringTreeNode created = (new StringTreeNode()).init(key, value, -1, parent);
      if(parent != null) {
         if(order > 0) {
            parent.right = created;
         } else {
            parent.left = created;
         }

         this.fixAfterInsert(created);
      } else {
         // An empty tree takes the new node as its root, and no rebalancing pass runs.
         this.root = created;
      }

      inserted = true;
      return inserted;
   }

   /**
    * Only the sign is used, so it must order keys consistently for find and put to agree.
    */
   public abstract int compare(String first, String second);
}
