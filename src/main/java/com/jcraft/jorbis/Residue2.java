package com.jcraft.jorbis;

class Residue2 extends Residue0{

  int forward(Block vb, Object vl, float[][] in, int ch){
    System.err.println("Residue0.forward: not implemented");
    return(0);
  }

  /* residue 2 is the same as residue 1 except the channels are
     interleaved to a single vector */
  int inverse(Block vb, Object vl, float[][] in, int[] nonzero, int ch){
    // All zero channels means nothing to decode and 0 is returned.
    int i=0; 
    for(i=0; i<ch; i++){
      if(nonzero[i]!=0)break;
    }
    if(i==ch){
      return(0); /* no nonzero vectors */
    }    
    // Otherwise every channel is passed, zero ones included, since they are interleaved.
    return(_2inverse(vb, vl, in, ch));
  }
}
