/*
 * Stand-in for the sign-in service's checked exception (com.adventnet.iam), which no registry serves.
 */
package com.adventnet.iam;

public class IAMException extends Exception {
}
