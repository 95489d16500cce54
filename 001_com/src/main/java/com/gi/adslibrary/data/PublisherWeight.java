package com.gi.adslibrary.data;

/**
 * A publisher id with its weight, a percentage of the draws. The natural order is by descending
 * weight, the order in which the weighted pick walks a list.
 */
public class PublisherWeight implements Comparable<PublisherWeight> {

	private Integer id;
	private int weight;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	@Override
	public int compareTo(PublisherWeight other) {
		return Integer.compare(other.weight, weight);
	}
}
