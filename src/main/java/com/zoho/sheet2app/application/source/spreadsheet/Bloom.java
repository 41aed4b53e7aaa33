package com.zoho.sheet2app.application.source.spreadsheet;

import com.zoho.sheet2app.application.schema.DataType;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.apache.commons.codec.digest.MurmurHash3;

/**
 * Bloom class
 */
public class Bloom {


    private int filterSize;   // size of the bloom filter.
    private int hashCount;  // no of hashcodes

    private static double falsePositive = .0001;   // default false positive rate (0.01%)

    private boolean[] bloomFilter = null;  // final Bloom filter (whether the key present in list or not)
    private int[] randomHash = null;   // random hash values for XOR

    private int seed = 0;   // seed values for the hash function.

    private DataType type;

    public Bloom(int listSize, DataType type) {

        this.type = type;

        calcSize(listSize);  // calculate filterSize and random hash count.

        bloomFilter = new boolean[filterSize];  //Initializing bloom filter
        randomHash = new int[hashCount];     //Initializing array of random hash values
        genRandomArray();
    }

    /**
     * @param size number of input list
     * @purpose the calculation of filterSize and hash count
     * (size of the bloom filter.)
     * (m = -(n ln p) / ln^2(2))
     * (k = (m/n) ln(2))
     */
    private void calcSize(int size) {

        // 0.4805 is ln²(2) rounded. For 1000 values at p = 0.0001 this gives 1000 × 9.2103 /
        // 0.4805 ≈ 19168 slots.
        filterSize = (int)(-1 * size * Math.log(falsePositive) / 0.4805);
        // filterSize / size is integer division, so the ratio is truncated before the multiply:
        // 19168 / 1000 = 19, and 19 × 0.693 gives 13 hashes. A size of 0 makes this throw
        // ArithmeticException.
        hashCount = (int)((filterSize / size) * Math.log(2));

    }

    /**
     * @purpose generate Random hash values for XOR operation
     */
    private void genRandomArray() {

        SecureRandom rand;
        rand = new SecureRandom(); // initializes a new, seeded random number generator.
        for (int i = 0; i < hashCount; i++) {
            randomHash[i] = rand.nextInt();
        }
        // Each instance draws its own seed and XOR masks, so slot positions only mean something
        // inside the filter a value was inserted into.
        seed = rand.nextInt(10000000);
    }

    /**
     * @param temp Overflow values are dumped to a string variable using object.string
     */
    private BigInteger getHashCode(String temp) {

        byte[] bytes = temp.getBytes();
        return BigInteger.valueOf(MurmurHash3.hash32(bytes, bytes.length, seed));
    }

    private BigInteger getHashCodeInt(String temp) {
        // Parses the value as a long. Text like "1.5" throws NumberFormatException: contains and
        // containsAndInsert report it as absent, while insert propagates it.
        return BigInteger.valueOf(MurmurHash3.hash32(Long.valueOf(temp).longValue(), seed));
    }

    /**
     * @param temp values are dumped to a string variable using object.string
     * @performing XOR operations and generate hash values
     * @return hash value array
     */
    private int[] getHashCodes(String temp) {

        int[] hashValues = new int[hashCount];
        BigInteger code;
        BigInteger newCode;

        if (type == DataType.TEXT) {
            code = getHashCode(temp);   //return the hashcode for condition
        } else {
            code = getHashCodeInt(temp);
        }

        // XOR Operation
        for (int i = 0; i < hashCount; i++) {
            newCode = code.xor(BigInteger.valueOf(randomHash[i]));
            /*
             * The code will be generated as a huge Big value string.
             * Mod of the hashcode and calcSize
             */
            hashValues[i] = newCode.mod(BigInteger.valueOf(filterSize)).intValue();
        }

        return hashValues;
    }

    /**
     *
     * @param temp values are dumped to a string variable using object.toString
     * @return true when the hash values were already present else false
     */
    public boolean contains(String temp) {

        try {
            int hashCode[] = getHashCodes(temp); //generates the hash code for temp
            int count = 0;
            for (int i = 0; i < hashCount; i++) {

                if (bloomFilter[hashCode[i]]) { //if the hash code already present in bloom filter
                    count++;
                }
            }
            // Present only if every probed slot is set. False positives are possible, false
            // negatives are not.
            if (count != hashCount) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            // Any failure while hashing, such as non-numeric text in a non-TEXT filter, is
            // reported as not present.
            return false;
        }
    }

    /**
     * @param temp
     * @purpose Sets the bloom filter value as true for the hash codes.
     */
    public void insert(String temp) {

        int[] hashCode = getHashCodes(temp);    // generates the hash code for temp
        for (int i = 0; i < hashCount; i++) {
            bloomFilter[hashCode[i]] = true;
        }
    }

    /**
     * Tests and marks the value in one pass. It returns the state before this call, so a second
     * call with the same value returns true.
     */
    public boolean containsAndInsert(String temp) {
        try {
            int[] hashCode = getHashCodes(temp);    // generates the hash code for temp
            int count = 0;
            for (int i = 0; i < hashCount; i++) {
                if (bloomFilter[hashCode[i]]) { //if the hash code already present in bloom filter
                    count++;
                } else {
                    bloomFilter[hashCode[i]] = true;
                }
            }
            if (count != hashCount) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

}
