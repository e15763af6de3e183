/*
 * Keeps a queue of AntAction objects as a doubly linked list with a running count, supporting
 * insertion at any position and removal from either end. first and last point at the two ends and
 * are null when count is 0, and every method updates them together with count so they stay in
 * step. Reading the first or last element needs a non-empty list.
 */
package com.welronix.anthill_full.utility;

import com.welronix.util.StringUtil;

public class AntActionLinkedList {
	
	private static class AntActionLinkedListNodeRef{

		private AntAction data;
		
		private AntActionLinkedListNodeRef next;
		
		private AntActionLinkedListNodeRef previous;
	
	}
	
	AntActionLinkedListNodeRef first;
	
	AntActionLinkedListNodeRef last;
	
	public int count;
	
	public String description() {
		String output = "LL - ";
		AntActionLinkedListNodeRef current = this.first;
		while (current != null){
			output = output + StringUtil.replace("ActionWithState: %@, ", "%@", String.valueOf(current.data.state));
			current = current.next;
		}
		return output;
	}
	
	public AntAction firstElement() {
		return this.first.data;
	}
	
	/**
	 * Indices from 0 to count are accepted, where count appends; anything else is ignored. A
	 * middle insert walks to the node before the index from the nearer end: with count 5, index 2
	 * starts at first and steps once to node 1, while index 4 starts at last and steps once to
	 * node 3; the new node is then linked after it.
	 */
	public void insertElement(AntAction action, int index) {
		if (index < 0 || index > this.count) return;
		AntActionLinkedListNodeRef node = new AntActionLinkedListNodeRef();
		node.data = action;
		if (this.count == 0) {
			this.first = node;
			this.last = node;
			node.next = node.previous = null;
			this.count = 1;
		} else if (index == 0) {
			node.next = this.first;
			node.previous = null;
			this.first.previous = node;
			this.first = node;
			this.count++;
		} else if (index == this.count) {
			node.previous = this.last;
			node.next = null;
			this.last.next = node;
			this.last = node;
			this.count++;
		} else {
			AntActionLinkedListNodeRef current;
			if (index <= this.count / 2) {
				current = this.first;
				int i = index - 1;
				while (i > 0){
					current = current.next; // Don't run off the end!
					i--;
				}
			} else {
				current = this.last;
				int i = this.count - index;
				while (i > 0){
					current = current.previous; // Don't run off the beginning!
					i--;
				}
			}
			node.next = current.next;
			node.previous = current;
			current.next.previous = node;
			current.next = node;
			
			this.count++;
			
		}

	}
	
	public AntAction lastElement() {
		return this.last.data;
	}
	
	public void removeAllElements() {
		this.last = this.first = null;
		this.count = 0;
	}
	
	/**
	 * Does nothing on an empty list; with one element both ends are cleared.
	 */
	public void removeFirstElement() {
		if (this.count > 1) {
			this.first = this.first.next; //don't run off the end
			this.first.previous = null;
			this.count--;
		} else if (this.count == 1) {
			this.last = this.first = null;
			this.count = 0;
		}
	}
	
	public void removeLastElement() {
		if (this.count > 1) {
			this.last = this.last.previous; //don't run off the beginning
			this.last.next = null;
			this.count--;
		} else if (this.count == 1) {
			this.last = this.first = null;
			this.count = 0;
		}
	}
	
}
