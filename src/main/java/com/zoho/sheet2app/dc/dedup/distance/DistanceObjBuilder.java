package com.zoho.sheet2app.dc.dedup.distance;

import com.zoho.sheet2app.dc.ClusterType;

import org.apache.commons.text.similarity.SimilarityScore;

public class DistanceObjBuilder {

	SimilarityScore<Double> distance; 
	ClusterType distanceType;

	@SuppressWarnings("unchecked")
	DistanceObjBuilder(ClusterType value )throws InstantiationException, IllegalAccessException, ClassNotFoundException {

		distanceType = value;
		// Loads the commons-text class named getValue() + "Distance", e.g. "LevenshteinDistance".
		// Throws ClassNotFoundException if no such class exists.
		distance    = (SimilarityScore<Double>) Class.forName("org.apache.commons.text.similarity."+distanceType.getValue()+"Distance").newInstance();
	}

	/*fetch distance between 2 strings*/
	double getDistance(String x, String y){
		// LEVENSHTEIN and JACCARD return the score as is, while the other two return 1 minus the score. Any
		// other type gives -1.
		switch(distanceType){
		case LEVENSHTEIN :
			return ((Number) ((SimilarityScore<?>) distance).apply(x, y)).doubleValue();
		case JACCARD :
			return distance.apply(x, y);
		case JARO :
			return (1 - distance.apply(x, y));
		case JAROWINKLER :
			return (1 - distance.apply(x, y));
		default :
			return -1;
		}
	}
	
}
