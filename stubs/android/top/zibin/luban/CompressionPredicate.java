// Stand-in for the Luban image compression library (top.zibin.luban): CompressionPredicate.
package top.zibin.luban;

/** Decides per path whether to compress; false hands the original file back unchanged. */
public interface CompressionPredicate {

    boolean apply(String path);
}
