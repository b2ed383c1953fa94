/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package aadhar.card;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="aadhar.card.permission.C2D_MESSAGE";
  }
}
