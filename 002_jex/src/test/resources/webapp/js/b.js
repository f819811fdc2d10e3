/* second script */
var total = add( 1, 2 );
