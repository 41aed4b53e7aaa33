/*
 * Discovers functional dependencies level by level. For each candidate left-hand column set it
 * asks the key pruner to drop sets already covered, asks the search pruner for right-hand
 * candidates, and uses cached partitions to decide which candidates hold. One RelationProperties
 * object is shared with both pruners, so the relations, keys and void sets recorded at one level
 * drive the pruning of the next. computeDependencies is called once per level, and the search
 * stops when it returns false.
 */
package com.zoho.sheet2app.dc.normalization.dependencyAnalyser;

import com.zoho.sheet2app.dc.normalization.dependencyAnalyser.properties.RelationProperties;
import com.zoho.sheet2app.dc.normalization.meta.partitions.CachedPartitions;
import com.zoho.sheet2app.dc.normalization.meta.partitions.StrippedPartition;
import com.zoho.sheet2app.dc.normalization.meta.partitions.operation.PartitionOperations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DependencyFinder {

    private CachedPartitions table;

    private RelationProperties properties = new RelationProperties();

    private SearchSpacePruner candidatePruner;

    private KeySpacePruner keySpacePruner;

    /**
     * time, count and the two partition timers are per-level statistics. They are reset in
     * computeDependencies and are only logged.
     */
    private long time = 0l;

    private int count = 0;
    private int lhsPartitionTime = 0;
    private int productPartitionTime = 0;
    public static final Logger LOGGER = Logger.getLogger(DependencyFinder.class.getName());

    public DependencyFinder(CachedPartitions table, ArrayList<String> columns) {
        this.table = table;
        candidatePruner = new SearchSpacePruner(properties, columns);
        keySpacePruner = new KeySpacePruner(properties);
    }

    /**
     * Returns false at once if pruning leaves no left-hand sets. Otherwise it checks every set,
     * clears the key pruner's collected prune sets, calls clearLevel for level - 2, and continues
     * unless every set was dropped. generatedKeySize is read before pruning, so the stop test
     * compares the drop count with the full count for the level.
     */
    public boolean computeDependencies(HashSet<HashSet<String>> lhs, int level) throws InterruptedException {
        long t = System.currentTimeMillis();
        count = 0;
        lhsPartitionTime = 0;
        productPartitionTime = 0;
        // Restarts the drop count that decides whether to go on to the next level.
        candidatePruner.setNumberOfKeysDropped(0);
        candidatePruner.setTime(0l);
        int generatedKeySize = lhs.size();
        lhs = keySpacePruner.pruneLHS(lhs);
        if (lhs.size() == 0) {
            return false;
        }
        long lhsPruneTime = System.currentTimeMillis() - t;
        time = 0l;
        getDependencies(lhs);
        LOGGER.log(Level.INFO, "Normalization :: Time for LHS pruning :{0} ms :: RHS pruning : {1} ms :: ", new Object[]{lhsPruneTime, candidatePruner.getTime()});
        LOGGER.log(Level.INFO, "Normalization :: Time for LHS partition calculation : {0} ms :: product partitionTime : {1} ms:: check valid dependencies : {2}", new Object[]{lhsPartitionTime, productPartitionTime, time});
        LOGGER.log(Level.INFO, "Normalization :: Number of dependencies checked: {0}", count);
        keySpacePruner.resetKeySpacePruner();
        t = System.currentTimeMillis();
        table.clearLevel(level - 2);
        LOGGER.log(Level.INFO, "Normalization :: Time to remove  dependencies from cache: {0}", System.currentTimeMillis() - t);
        return shouldProceedToNextLevel(generatedKeySize);
    }

    private boolean shouldProceedToNextLevel(int generatedKeyCount) {
        return !candidatePruner.shouldBeTerminated(generatedKeyCount);
    }

    /**
     * Records the valid right-hand columns for each set, possibly none, so that larger sets at
     * later levels can exclude them as candidates.
     */
    private void getDependencies(HashSet<HashSet<String>> lhs) throws InterruptedException {
        Iterator<HashSet<String>> lhsIter = lhs.iterator();
        while (lhsIter.hasNext()) {
            HashSet<String> key = lhsIter.next();
            Set<String> candidates = candidatePruner.getRHSCandidates(key);          
            candidates = checkIsValidRelationsShips(key, candidates);
            properties.addRelation(key, candidates);
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

        }
    }

    private Set<String> checkIsValidRelationsShips(HashSet<String> lhs, Set<String> rhs) throws InterruptedException {
        long t = System.currentTimeMillis();
        StrippedPartition lhsPartition = table.getPartition(lhs);
        lhsPartitionTime = (int) (lhsPartitionTime + (System.currentTimeMillis() - t));
        // An empty stripped partition means the lhs columns form a key
        if (lhsPartition.getSize() == 0) {
            // The set is recorded as a key and given no right-hand columns. Its supersets are then
            // pruned through getKeys in KeySpacePruner.
            properties.addKey(lhs);
            return new HashSet<>();
        }
        t = System.currentTimeMillis();
        Set<String> rhsDependencies = new HashSet<>();
        Iterator<String> rhsIter = rhs.iterator();
        while (rhsIter.hasNext()) {
            String rhsColumn = rhsIter.next();
            StrippedPartition rhsPartition = table.getPartition(rhsColumn);
            if (isValidRelation(lhsPartition, rhsPartition)) {
                rhsDependencies.add(rhsColumn);
            }
        }
        time = time + (System.currentTimeMillis() - t);
        return rhsDependencies;
    }

    // lhs -> rhs holds when adding the rhs column does not refine the lhs partition
    private boolean isValidRelation(StrippedPartition lhs, StrippedPartition rhs) throws InterruptedException {
        // An empty rhs partition means every rhs value is unique. A non-empty lhs partition means
        // at least two rows share their lhs values, so those rows differ on rhs and the dependency
        // cannot hold.
        if (rhs.getSize() == 0) {
            return false;
        }
        // Column ids are split back into column names, so the product partition is looked up by
        // the union of both column sets. For example, lhs A,B with rhs C asks for A,B,C.
        Set<String> lhs_rhs_columns = new HashSet<>();
        lhs_rhs_columns.addAll(PartitionOperations.deconstructId(lhs.getColumn()));
        lhs_rhs_columns.addAll(PartitionOperations.deconstructId(rhs.getColumn()));

        long t = System.currentTimeMillis();
        StrippedPartition lhs_rhs = table.getPartition(lhs_rhs_columns);
        productPartitionTime = (int) (productPartitionTime + (System.currentTimeMillis() - t));
        // count tallies the product partitions compared; it is logged once per level.
        count++;
        return lhs.equals(lhs_rhs);
    }

    public RelationProperties getProperties() {
        return properties;
    }

    public CachedPartitions getCache() {
        return this.table;
    }
}
