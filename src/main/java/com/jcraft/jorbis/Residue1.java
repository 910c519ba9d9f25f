/*
 * Decodes residue type 1 by moving each channel flagged nonzero to the front of the vector array,
 * then decoding only those channels in one inherited pass.
 */
package com.jcraft.jorbis;

class Residue1 extends Residue0 {

  int forward(Block vb, Object vl, float[][] in, int ch){
    System.err.println("Residue0.forward: not implemented");
    return(0);
  }

  /* residue 1 is just residue 0, looping through a n channels */
  int inverse(Block vb, Object vl, float[][] in, int[] nonzero, int ch){
    int used=0;
    for(int i=0; i<ch; i++){
      if(nonzero[i]!=0){
        in[used++]=in[i];
      }
    }
    if(used!=0) return(_01inverse(vb, vl, in, used, 1));
    else return(0);
  }

}
